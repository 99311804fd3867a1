package eu.telnolio.mcommerce.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to an add-to-cart request: an error flag and a list of untyped error entries under key
 * "error".
 */
public class RespuestaAddCarritoREST {

    @SerializedName("haserror")
    @Expose
    public boolean haserror;
    @SerializedName("error")
    @Expose
    public ArrayList<Object> litadoErrores;

}
