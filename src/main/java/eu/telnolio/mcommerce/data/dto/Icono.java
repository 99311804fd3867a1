package eu.telnolio.mcommerce.data.dto;

/**
 * Plain icon record with no logic.
 */
public class Icono {

    public long id;
    public String code;
    public String description;
    public String url;
    public int washIcon;

}
