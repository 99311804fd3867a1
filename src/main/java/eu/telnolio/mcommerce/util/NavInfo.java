package eu.telnolio.mcommerce.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * clase de utilidad para gestionar la navegacion entre pantallas
 *
 */
public class NavInfo implements Parcelable{
    /**
     * nombre de la pantalla
     */
    public String idPantalla=null;

    /**
     * nombre de la clase contenida en la pantalla
     */
    public String clase=null;

    /**
     * Android needs this public static CREATOR field to rebuild NavInfo from a Parcel.
     */
    public static final Creator<NavInfo> CREATOR = new Creator<NavInfo>() {
        @Override
        public NavInfo createFromParcel(Parcel in) {
            return new NavInfo(in);
        }

        @Override
        public NavInfo[] newArray(int size) {
            return new NavInfo[size];
        }
    };
    /**
     * Reads fields in the same order writeToParcel writes them (idPantalla, then clase). Changing
     * one order without the other swaps the two values.
     */
    public NavInfo(Parcel in) {
        idPantalla = in.readString();
        clase = in.readString();
    }

    /**
     * nos creamos el objeto y pasamos por parametro al mismo tiempo
     */
    public NavInfo(String idPantalla, String clase) {
        super();
        this.idPantalla = idPantalla;
        this.clase = clase;
    }

    @Override
    public int describeContents() {
        // 0 because neither field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Null fields are allowed, since writeString stores null and readString gives it back as
        // null.
        parcel.writeString(idPantalla);
        parcel.writeString(clase);
    }
}
