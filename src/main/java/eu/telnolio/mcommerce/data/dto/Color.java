/*
 * Holds one catalogue colour as public fields, some of which also have plain get and set methods;
 * callers can use either way, and nothing checks the values.
 */
package eu.telnolio.mcommerce.data.dto;

import java.util.ArrayList;

/**
 * Catalogue colour. hexcodes starts empty, not null; a combined colour holds several codes.
 */
public class Color {

    public long id;

    public String code;
    public String description;
    /**
     * orden is a boxed Integer, so it stays null until set, whereas the primitive id starts at 0.
     */
    public Integer orden;
    public ArrayList<String> hexcodes = new ArrayList<>();

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }
}
