package eu.telnolio.mcommerce.data.dto;

import android.content.Context;
import android.util.Log;

import eu.telnolio.mcommerce.util.UtilApp;

/**
 * Category node of a three-level hierarchy, whose image URL is derived on demand from the CDN base
 * and its code.
 */
public class Categoria {

    /**
     * Values held in levelRoly, marking the depth of a node: category, subcategory or garment
     * type.
     */
    public static final String LEVEL_CATEGORIA = "0";
    public static final String LEVEL_SUBCATEGORIA = "1";
    public static final String LEVEL_TIPO_PRENDA = "2";

    /**
     * Path segment between the CDN base and the category code when building imageurl.
     */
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
     * Builds imageurl by concatenation, so code must be set first. Example: with CDN base "<cdn>"
     * and code "12" the result is "<cdn>Categories/12.jpg". It overwrites any value given through
     * setImageurl and logs the result at verbose level.
     */
    public void recuperarImagenCategorias(Context cxt) {
        // The context is kept in a field, which ties this object's lifetime to it.
        this.cxt = cxt;
        imageurl = UtilApp.getCdn(cxt) + URL_CATEGORIA + code + ".jpg";

        Log.v("ROLY", "url categorias " + imageurl);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrden(String orden) {
        this.orden = orden;
    }

    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public String getLevelRoly() {
        return levelRoly;
    }

    public void setLevelRoly(String levelRoly) {
        this.levelRoly = levelRoly;
    }

    public void setIsBanner(boolean isBanner) {
        this.isBanner = isBanner;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
