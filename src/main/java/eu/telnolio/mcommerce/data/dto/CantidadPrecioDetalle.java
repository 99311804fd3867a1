/*
 * One size/color row with box, pack and unit prices, their text forms and display names. The
 * constructor and escribirNombres share one naming rule: with an empty talla the name is the
 * color, otherwise the name is the size and the short name the color.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CantidadPrecioDetalle {
    public String nombre;
    public String nombre_pequeno;
    public boolean mostrarCabeceraChild; //Para avisar de una cabecera de un siguiente grupo de CHILD

    @SerializedName("_size")
    @Expose
    public String talla;

    @SerializedName("_color")
    @Expose
    public String color;

    @SerializedName("box")
    @Expose
    public Double caja;

    @SerializedName("pack")
    @Expose
    public Double pack;

    @SerializedName("unit")
    @Expose
    public Double unidad;

    public String cajaString;
    public String packString;
    public String unidadString;

    public CantidadPrecioDetalle(String talla, String color, Double caja, Double pack, Double unidad,
                                 boolean cabecera, String cajaString, String packString, String unidadString){
        this.talla = talla;
        this.color = color;
        this.caja = caja;
        this.pack = pack;
        this.unidad = unidad;
        this.mostrarCabeceraChild = cabecera;
        this.cajaString = cajaString;
        this.packString = packString;
        this.unidadString = unidadString;

        // talla must not be null; for talla '' and color 'Red', nombre becomes 'Red' and
        // nombre_pequeno stays unset.
        if(talla.length() == 0){
            nombre = this.color;
        }else{
            nombre = this.talla;
            nombre_pequeno = this.color;
        }

    }

    /**
     * Reapplies the naming rule, for example after talla or color have changed.
     */
    public void escribirNombres(){
        if(this.talla.length() == 0){
            nombre = this.color;
        }else{
            nombre = this.talla;
            nombre_pequeno = this.color;
        }
    }
}
