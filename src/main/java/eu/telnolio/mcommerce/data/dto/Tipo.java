/*
 * Holds a type's id, code, description and order; toString returns the description, or null when
 * unset.
 */
package eu.telnolio.mcommerce.data.dto;

public class Tipo {

    public long id;

    public String description;
    public String code;
    public Integer orden;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
