package eu.telnolio.mcommerce.data.dto;

/**
 * Model content entry: code, description, content type and URL.
 */
public class ModeloContenido {

    public String code;
    public String description;
    public String type;
    public String url;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
