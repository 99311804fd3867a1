/*
 * Gson wrapper: the JSON array paymentType becomes this list, which stays null when the key is
 * absent.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TiposPago {

    @SerializedName("paymentType")
    @Expose
    public List<TipoPago> tipoPago = null;

}
