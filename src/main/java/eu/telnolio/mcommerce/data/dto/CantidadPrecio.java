/*
 * Gson holder for one price group: the _type string goes into nombre and its per-size rows into
 * lista, which stays null when details is absent.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CantidadPrecio {
    public static final String NINNO = "child";
    public static final String ADULTO = "adult";
    @SerializedName("_type")
    @Expose
    public String nombre;

    @SerializedName("details")
    @Expose
    public ArrayList<CantidadPrecioDetalle> lista = null;
}
