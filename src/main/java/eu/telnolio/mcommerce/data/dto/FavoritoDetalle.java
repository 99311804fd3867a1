/*
 * One model-and-colour group inside a favourite order, with per-size product lines and store and
 * brand data from JSON.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavoritoDetalle {

    public String quantity;
    @SerializedName("store")
    @Expose
    public String store;
    @SerializedName("storeCode")
    @Expose
    public String storeCode;
    @SerializedName("colorName")
    @Expose
    public String colorName;
    @SerializedName("isOutlet")
    @Expose
    public Integer isOutlet;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("modelCode")
    @Expose
    public String modelCode;
    @SerializedName("colorCode")
    @Expose
    public String colorCode;
    @SerializedName("modelName")
    @Expose
    public String modelName;
    @SerializedName("box")
    @Expose
    public Integer box;
    /**
     * Per-size lines for this model and colour; starts as an empty list, not null, when built by
     * the default constructor.
     */
    @SerializedName("products")
    @Expose
    public ArrayList<Carrito_Detalle_Producto> productos = new ArrayList<>();
    public String productName;
    @SerializedName("image")
    @Expose
    public String image;
}
