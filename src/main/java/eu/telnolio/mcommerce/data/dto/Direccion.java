/*
 * Postal address used for delivery or invoice lists. Gson fills the annotated parts. The
 * constructor builds a summary-only entry with empty parts, and mostrarDireccion formats the
 * parts. The Parcel round trip keeps only tipo and resumen, so a parcelled copy has no street,
 * city or id.
 */
package eu.telnolio.mcommerce.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Direccion implements Parcelable {

    /**
     * Values for tipo; they are non-final statics, so any code can reassign them.
     */
    public static String DELIVERY = "Delivery";
    public static String INVOICE = "Invoice";

    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("street")
    @Expose
    public String street;
    @SerializedName("cp")
    @Expose
    public String cp;
    @SerializedName("city")
    @Expose
    public String city;

    @SerializedName("state")
    @Expose
    public String state;
    @SerializedName("country")
    @Expose
    public String country;

    /**
     * Mapped from the JSON key "linenum" although the field is named address_id.
     */
    @SerializedName("linenum")
    @Expose
    public String address_id;

    public String tipo;

    public boolean isChecked;

    public String resumen;

    public int posicion;

    //Para gestionar la parte de MONTAR PEDIDO
    public String direccion;
    public String agencia;

    /**
     * Sets every address part to "" so mostrarDireccion prints blanks rather than "null". resumen
     * starts as a copy of the raw address text.
     */
    public Direccion(String address, String tipo, int posicion) {
        this.address = address;

        this.street = "";
        this.cp = "";
        this.city = "";
        this.country = "";
        this.state = "";

        this.tipo = tipo;
        this.posicion = posicion;
        this.resumen = address;

        this.direccion = "";
        this.agencia = "";
    }

    /**
     * Two-line format. Example: street "Main 1", cp "46000", city "Valencia", state "VA", country
     * "ES" give "Main 1\n46000 Valencia, VA ES".
     */
    public String mostrarDireccion() {
        return street + "\n" + cp + " " + city + ", " + state + " " + country;
    }

    /**
     * Reads only tipo then resumen, in the order writeToParcel writes them; all other fields stay
     * null, false or 0.
     */
    public Direccion(Parcel in) {
        tipo = in.readString();
        resumen = in.readString();
    }

    public static final Creator<Direccion> CREATOR = new Creator<Direccion>() {
        @Override
        public Direccion createFromParcel(Parcel in) {
            return new Direccion(in);
        }

        @Override
        public Direccion[] newArray(int size) {
            return new Direccion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: tipo first, then resumen.
        dest.writeString(tipo);
        dest.writeString(resumen);
    }
}
