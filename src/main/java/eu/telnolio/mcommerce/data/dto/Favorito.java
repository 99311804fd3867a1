/*
 * Saved favourite order built from a Gson-parsed instance. The copy constructor normalizes the
 * date and supplies a localized name when the name is empty.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

public class Favorito {

    @SerializedName("id")
    @Expose
    public Integer id;
    public String code;
    public String create_date;
    public String name;
    public String stock;
    public double total;
    public int items = 0;
    @SerializedName("details")
    @Expose
    public ArrayList<Carrito_Detalle> favoritoDetalles;

    private Context cxt;

    /**
     * cxt is assigned before formatearNombre runs, because that method reads it. stock, total and
     * items are not copied and keep their defaults.
     */
    public Favorito(Context cxt, Favorito favorito) {
        this.cxt = cxt;
        this.code = favorito.code;
        this.create_date = formatearFecha(favorito.create_date);
        this.name = formatearNombre(favorito.name);
        this.id = favorito.id;
        this.favoritoDetalles = favorito.favoritoDetalles;
    }


    /**
     * Replaces every "T" with ", ", so "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD, HH:MM:SS";
     * values failing stringNoNula pass through unchanged.
     */
    private String formatearFecha(String fechaL) {

        if (UtilApp.stringNoNula(fechaL)) {
            fechaL = fechaL.replace("T", ", ");
        }
//        YYYY-MM-DD*T*HH:MM:SS
        return fechaL;
    }

    private String formatearNombre(String nombreL) {
        if (!UtilApp.stringNoNula(nombreL)) {

            // Fallback name made of two localized strings joined by a space.
            nombreL = cxt.getString(R.string.pedido_favorito_texto) + " " + cxt.getString(R.string.pedido_favorito_sin_nombre);

        }

        return nombreL;
    }
}
