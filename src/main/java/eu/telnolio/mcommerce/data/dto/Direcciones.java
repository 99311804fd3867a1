/*
 * Wraps the JSON "delivery" and "invoice" address lists; each stays null when its key is missing.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Direcciones {

    @SerializedName("delivery")
    @Expose
    public List<Direccion> delivery = null;
    @SerializedName("invoice")
    @Expose
    public List<Direccion> invoice = null;

}
