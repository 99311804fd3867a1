/*
 * Holds a single catalog URL read by Gson from the "url" key.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Catalog {
    @SerializedName("url")
    @Expose
    public String url;

}
