package eu.telnolio.mcommerce.data.dto;

/**
 * Plain content item for a model, with no logic.
 */
public class ModeloContenido {

    public String code;
    public String description;
    public String type;
    public String url;

}
