/*
 * Carries one product row as plain public fields, each with a setter that only assigns its
 * argument. Nothing validates or converts, so a null string stays null and reading goes through
 * the fields directly.
 */
package eu.telnolio.mcommerce.data.dto;

/**
 * Catalogue product (one size and colour of a model), as read by
 * DatabaseHelper.recuperarListaProducto.
 */
public class Producto {

    public long id;
    public String code;
    public String model;
    public String size;
    public String color;
    public String name;
    public String imageurl;
    public String measures;
    /**
     * Both flags are primitives: a product whose setters were never called reads false for
     * isoutlet and uncatalog, and 0 for id.
     */
    public boolean isoutlet;
    public boolean uncatalog;

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setMeasures(String measures) {
        this.measures = measures;
    }

    public void setIsoutlet(boolean isoutlet) {
        this.isoutlet = isoutlet;
    }

    public void setUncatalog(boolean uncatalog) {
        this.uncatalog = uncatalog;
    }
}
