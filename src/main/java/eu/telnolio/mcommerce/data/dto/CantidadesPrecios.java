/*
 * Gson root whose pricesGrouped array becomes the list of CantidadPrecio groups, left null when
 * the key is missing.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CantidadesPrecios {
    @SerializedName("pricesGrouped")
    @Expose
    public List<CantidadPrecio> cantidadPrecios = null;
}
