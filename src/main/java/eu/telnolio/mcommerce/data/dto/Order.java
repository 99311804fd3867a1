/*
 * Order id and status from JSON, both kept as strings.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Order {

    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("status")
    @Expose
    public String status;

}
