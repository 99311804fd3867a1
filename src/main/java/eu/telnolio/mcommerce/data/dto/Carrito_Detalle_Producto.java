/*
 * Cart line item: one size of a product with its quantity, price, line total and stock. Gson fills
 * the annotated fields from JSON keys. Android Parcel carries only four fields between components:
 * line, productCode, size and quantity. The constructor reads those four in the same order that
 * writeToParcel writes them, so the two lists must change together.
 */
package eu.telnolio.mcommerce.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Carrito_Detalle_Producto implements Parcelable {

    public static final String LOGTAG = "CARRITO_CODIGO";
    @SerializedName("productcode")
    @Expose
    public String productCode;
    @SerializedName("productname")
    @Expose
    public String productName;
    @SerializedName("size")
    @Expose
    public String size;
    @SerializedName("quantity")
    @Expose
    public int quantity;
    @SerializedName("price")
    @Expose
    public Double price;
    @SerializedName("line")
    @Expose
    public String line;
    @SerializedName("total")
    @Expose
    public Double total;
    @SerializedName("stock")
    @Expose
    public int stock;
    /**
     * No JSON annotation here or on disponibility, orderSize and isOutlet, and none of these
     * travel in the Parcel.
     */
    public boolean superaStock;

    public String disponibility;
    public int orderSize;

    public int isOutlet;

    /**
     * Read order must match writeToParcel exactly (line, productCode, size, quantity); fields not
     * read keep Java defaults, so price, total and stock come back null or 0.
     */
    public Carrito_Detalle_Producto(Parcel in) {
        line = in.readString();
        productCode = in.readString();
        size = in.readString();
        quantity = in.readInt();
    }

    /**
     * Raw Creator, so createFromParcel and newArray are the only entry points Parcel uses to
     * rebuild items or arrays of them.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Carrito_Detalle_Producto createFromParcel(Parcel in) {
            return new Carrito_Detalle_Producto(in);
        }

        @Override
        public Carrito_Detalle_Producto[] newArray(int size) {
            return new Carrito_Detalle_Producto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; adding a field means adding it at the
        // same position in both places.
        dest.writeString(line);
        dest.writeString(productCode);
        dest.writeString(size);
        dest.writeInt(quantity);
    }
}
