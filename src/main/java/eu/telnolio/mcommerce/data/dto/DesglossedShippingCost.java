/*
 * Per-store shipping cost from JSON; the cost arrives as a string, not a number.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DesglossedShippingCost {

    @SerializedName("store")
    @Expose
    public String store;
    @SerializedName("shipingCost")
    @Expose
    public String shipingCost;

}
