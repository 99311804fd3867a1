/*
 * One model and color line of a cart, tied to a store and holding its product rows. totalProducto
 * and resumen compute and cache the values the Parcel carries, and superaStock marks each product
 * whose quantity exceeds its stock. Only modelName, imageUrl, resumen, totalProducto and isOutlet
 * are parceled, so totalProducto and isOutlet must be non-null before writeToParcel.
 */
package eu.telnolio.mcommerce.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

public class Carrito_Detalle implements Parcelable {



    @SerializedName("box")
    @Expose
    public Integer box;

    @SerializedName("modelCode")
    @Expose
    public String modelCode;

    @SerializedName("modelName")
    @Expose
    public String modelName;

    @SerializedName("brand")
    @Expose
    public String brand;

    @SerializedName("image")
    @Expose
    public String imageUrl;

    @SerializedName("storeCode")
    @Expose
    public String storeCode;

    @SerializedName("store")
    @Expose
    public String store;

    @SerializedName("colorCode")
    @Expose
    public String colorCode;

    @SerializedName("colorName")
    @Expose
    public String colorName;

    @SerializedName("isOutlet")
    @Expose
    public Integer isOutlet;

    @SerializedName("products")
    @Expose
    public ArrayList<Carrito_Detalle_Producto> productos=new ArrayList<>();

    public static final String LOGTAG = "CARRITO_CODIGO";

    public String resumen;
    public Double totalProducto;

    /**
     * Reads the five fields in the same order writeToParcel writes them; products stays empty
     * after unparceling.
     */
    public Carrito_Detalle(Parcel in) {

        this.modelName = in.readString();
        this.imageUrl = in.readString();
        this.resumen = in.readString();
        this.totalProducto = in.readDouble();
        this.isOutlet=in.readInt();
    }

    public static final Creator<Carrito_Detalle> CREATOR = new Creator<Carrito_Detalle>() {
        @Override
        public Carrito_Detalle createFromParcel(Parcel in) {
            return new Carrito_Detalle(in);
        }

        @Override
        public Carrito_Detalle[] newArray(int size) {
            return new Carrito_Detalle[size];
        }
    };

    /**
     * Returns true when brand is null or empty, or when it is a substring of the fixed literal, so
     * a partial brand also matches; any other brand gives false.
     */
    public boolean mismoBrand(){
        if(UtilApp.stringNoNula(this.brand)){
            if(!"GORROL".contains(this.brand)){
                return false;
            }
        }
        return true;
    }

    /**
     * Checks every product without stopping early, so each one's superaStock flag is refreshed;
     * quantity 5 against stock 5 is not over, 6 against 5 is.
     */
    public boolean superaStock(){
        boolean res = false;
        boolean superaStock_linea;
        for (Carrito_Detalle_Producto carritoDetalleProducto : this.productos) {
            superaStock_linea = carritoDetalleProducto.quantity > carritoDetalleProducto.stock;
            carritoDetalleProducto.superaStock = superaStock_linea;
            if(superaStock_linea){
                res = true;
            }
        }
        return res;
    }


    /**
     * Resets the cached total before summing, so repeated calls don't accumulate; an empty list
     * gives 0.0.
     */
    public Double totalProducto(){
        this.totalProducto = 0.0;
        for (Carrito_Detalle_Producto carritoDetalleProducto : this.productos) {
            this.totalProducto +=carritoDetalleProducto.total;
        }
        return this.totalProducto;
    }
    /**
     * Products (2, 'M') and (3, 'L') in store 'Main' give '2 M, 3 L', a line break, then 'Main';
     * the comma is left out only for the product that is the list's last element by reference.
     */
    public String resumen(){
        StringBuilder resumen = new StringBuilder();

        for (Carrito_Detalle_Producto carritoDetalleProducto : this.productos) {
            resumen.append(carritoDetalleProducto.quantity);
            resumen.append(" ");
            resumen.append(carritoDetalleProducto.size);
            if(carritoDetalleProducto != this.productos.get(this.productos.size()-1)){
                resumen.append(", ");
            }
        }
        resumen.append("\n");
        resumen.append(this.store);
        this.resumen = resumen.toString();
        return resumen.toString() ;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.modelName);
        dest.writeString(this.imageUrl);
        dest.writeString(this.resumen);
        dest.writeDouble(this.totalProducto);
        dest.writeInt(this.isOutlet);
    }
}
