package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login reply holding the bearer token and cart and favourites item counts, as strings defaulting
 * to "".
 */
public class LoginREST {

    @SerializedName("bearer")
    @Expose
    public String token = "";
    @SerializedName("itemsCart")
    @Expose
    public String itemsCarrito = "";
    @SerializedName("pedidosFavoritos")
    @Expose
    public String itemsFavoritos = "";

}
