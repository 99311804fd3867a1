/*
 * Image or video entry for a model colour. It holds the media type string, URL, colour code and
 * description, hex colour codes and a list of Almacen entries. The type constants name the image
 * kinds stored in type.
 */
package eu.telnolio.mcommerce.data.dto;

import java.util.ArrayList;

public class Foto {

    /**
     * TIPO_MODELO is a short code, unlike the "Image_*" kind strings below.
     */
    public static final String TIPO_MODELO = "MOD";

    public static final String TIPO_PRODUCT = "Image_Product";
    public static final String TIPO_CHILD = "Image_Child";
    public static final String TIPO_ADULT = "Image_Adult";
    public static final String TIPO_BACK = "Image_Back";
    public static final String TIPO_DETAIL = "Image_Detail";
    public static final String TIPO_VIEWS = "Image_Views";
    public static final String TIPO_SCHEME = "Image_Scheme";
    public static final String TIPO_PRINT = "Image_Print";
    public static final String TIPO_OTHERS = "Image_Others";
    public static final String TIPO_VIDEO = "Image_Video";
    /**
     * Integer counterpart stored in type_int, which otherwise defaults to 0.
     */
    public static final int TIPO_INT_VIDEO = 1;

    public long id;

    public String colorDescription;
    /**
     * idColorGallery, videoReady and type_int have no setters and are assigned directly.
     */
    public int idColorGallery;
    public String code;
    public Integer orden;
    public String type;
    public String imageurl;
    public boolean videoReady = false;
    public String description;
    public String codeColor;
    /**
     * Both lists start empty, so a new Foto can be iterated or appended to without a null check.
     */
    public ArrayList<String> hexcodes = new ArrayList<>();
    public boolean isForChildren = false; //para pintar o no la categoría grande
    public int type_int = 0;
    public ArrayList<Almacen> almacenes = new ArrayList<>();
    /**
     * maxTallaGrande and IDSAP are strings set through their setters.
     */
    public String maxTallaGrande;
    public String IDSAP;

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOrden(Integer orden) {
        this.orden = orden;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getCodeColor() {
        return codeColor;
    }

    public void setCodeColor(String codeColor) {
        this.codeColor = codeColor;
    }

    public void setColorDescription(String colorDescription) {
        this.colorDescription = colorDescription;
    }

    public void setIDSAP(String IDSAP) {
        this.IDSAP = IDSAP;
    }

    public void setIsForChildren(boolean isForChildren) {
        this.isForChildren = isForChildren;
    }

    public void setMaxTallaGrande(String maxTallaGrande) {
        this.maxTallaGrande = maxTallaGrande;
    }
}
