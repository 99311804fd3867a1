/*
 * Gson maps the JSON keys code and description here; both start as empty strings, so a missing key
 * leaves empty text, not null.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TipoPago {

    public final static String PAYMENTBYPAYPAL="paymentByPayPal";
    public final static String PAYMENTBYCARD="paymentByCard";

    @SerializedName("code")
    @Expose
    public String code="";
    @SerializedName("description")
    @Expose
    public String description="";

}
