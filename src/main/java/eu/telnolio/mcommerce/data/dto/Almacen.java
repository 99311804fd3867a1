/*
 * Groups cart product lines under one warehouse, either read by Gson or built in code, and keeps a
 * running total and a stock flag. Both constructors add the localized outlet label when outlet is
 * 1, and clave joins code and description into a key.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.R;

import java.util.ArrayList;

public class Almacen {
    @Expose
    @SerializedName("code")
    public String code;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("productDetails")
    public ArrayList<AddCarrito> addCarritoList = new ArrayList<>();
    @Expose
    @SerializedName("onlystock")
    public int onlystock;

    public int isOutlet;
    public String shipping_cost;
    public double total;
    public boolean hayStock;

    /**
     * The contains check keeps the outlet label from being added twice; description must not be
     * null.
     */
    public Almacen(Context cxt, String code, String description, int outlet){
        this.code = code;
        this.description = description;
        if(outlet ==1 && !description.contains(cxt.getString(R.string.cab_coleccion_outlet))){
            this.description = this.description +" " + cxt.getString(R.string.cab_coleccion_outlet);
        }
        this.isOutlet = outlet;
        this.total = 0;
        this.hayStock = true;
    }

    /**
     * Shares the source's product list rather than copying it, so changes to either list show in
     * both; total restarts at 0.
     */
    public Almacen(Context cxt, Almacen origen, int outlet){
        this.code = origen.code;
        this.description = origen.description;
        this.onlystock = origen.onlystock;
        this.addCarritoList = origen.addCarritoList;

        if(outlet ==1 && !description.contains(cxt.getString(R.string.cab_coleccion_outlet))){
            this.description = this.description +" " + cxt.getString(R.string.cab_coleccion_outlet);
        }
        this.isOutlet = outlet;
        this.total = 0;
        this.hayStock = origen.hayStock;

    }

    public String montarDescripcionAlmacen(Context context, String description){
        StringBuilder res = new StringBuilder();
        res.append(context.getString(R.string.txt_Add_almacen));
        res.append(": ");
        res.append(description);
        return res.toString();
    }

    /**
     * Adds to and returns the running total: from 0, sumar(2.5) then sumar(1.0) returns 3.5.
     */
    public double sumar(double nuevaCantidad){
        total = total + nuevaCantidad;
        return total;
    }
    /**
     * Code '01' with description 'Main' gives '01Main'; the outlet label in the description keeps
     * outlet and normal warehouses with the same code apart.
     */
    public String clave(){
        StringBuilder clave = new StringBuilder();
        clave.append(code).append(description);
        return clave.toString();
    }
}
