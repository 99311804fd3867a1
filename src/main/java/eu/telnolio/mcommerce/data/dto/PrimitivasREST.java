/*
 * Generic REST reply holding error and response flags with optional extras. The extras are
 * currency, path, CDN base, shipping cost, a script string, a result string and a nested order.
 * String extras default to "" when built by the no-argument constructor.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrimitivasREST {

    @SerializedName("error")
    @Expose
    public boolean error;
    /**
     * Boxed Boolean, so it can be null when absent, unlike the primitive error.
     */
    @SerializedName("response")
    @Expose
    public Boolean response;

    @SerializedName("currency")
    @Expose
    public String currency = "";

    @SerializedName("ruta")
    @Expose
    public String ruta = "";

    @SerializedName("cdn")
    @Expose
    public String cdn = "";

    @SerializedName("shippingcost_0")
    @Expose
    public String shippingcost_0 = "";

    @SerializedName("script")
    @Expose
    public String script = "";

    @SerializedName("result")
    @Expose
    public String result = "";

    /**
     * Read from JSON key "order"; its id and status are strings.
     */
    @SerializedName("order")
    @Expose
    public Order orderPayPal;

}
