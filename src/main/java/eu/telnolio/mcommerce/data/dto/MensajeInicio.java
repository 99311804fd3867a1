package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Start-up status message with maintenance, access and catalog-update flags.
 */
public class MensajeInicio {

    @SerializedName("maintenance")
    @Expose
    public boolean maintenance = true;
    @SerializedName("mensaje")
    @Expose
    public String mensaje;
    @SerializedName("access")
    @Expose
    public boolean access;

    @SerializedName("updatecatalog")
    @Expose
    public Long updatecatalog;

    /**
     * Builds a local message with access granted. maintenance keeps its initializer value of true,
     * and updatecatalog stays null.
     */
    public MensajeInicio(String mensaje) {
        this.mensaje = mensaje;
        this.access = true;
    }
}
