/*
 * Icon record with code, description and image URL. washIcon is an int flag whose meaning the
 * setter does not constrain.
 */
package eu.telnolio.mcommerce.data.dto;

public class Icono {

    public long id;
    public String code;
    public String description;
    public String url;
    public int washIcon;

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWashIcon(int washIcon) {
        this.washIcon = washIcon;
    }
}
