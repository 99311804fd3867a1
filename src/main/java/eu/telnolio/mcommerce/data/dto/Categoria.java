package eu.telnolio.mcommerce.data.dto;

import android.content.Context;
import android.util.Log;

import eu.telnolio.mcommerce.util.UtilApp;

public class Categoria {

    /**
     * Level codes run from "0" for the top category down to "2" for garment type.
     */
    public static final String LEVEL_CATEGORIA = "0";
    public static final String LEVEL_SUBCATEGORIA = "1";
    public static final String LEVEL_TIPO_PRENDA = "2";

    static final String URL_CATEGORIA = "Categories/";

    public long id;
    public String code;
    public boolean isBanner = false;
    public String description;
    public String parentcode;
    public String orden;
    public String levelRoly;
    public String imageurl;
    public String name;   //Descripcion del filtro

    private Context cxt;

    /**
     * Builds the image URL as CDN base + "Categories/" + code + ".jpg". For example, code "12"
     * gives "<cdn>Categories/12.jpg". A null code becomes "null.jpg".
     */
    public void recuperarImagenCategorias(Context cxt) {
        this.cxt = cxt;
        imageurl = UtilApp.getCdn(cxt) + URL_CATEGORIA + code + ".jpg";

        Log.v("ROLY", "url categorias " + imageurl);
    }
}
