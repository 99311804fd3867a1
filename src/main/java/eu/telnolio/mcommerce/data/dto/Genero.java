/*
 * Gender entry whose banner image URL is built from the CDN base and a code-to-file mapping. Only
 * four codes have image names; any other code gets the base path alone.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;
import android.util.Log;

import eu.telnolio.mcommerce.util.UtilApp;

public class Genero {

    /**
     * Values for code; the women's code is "MU" and unisex is "UN".
     */
    public static final String GENERO_MEN = "HO";
    public static final String GENERO_WOMEN = "MU";
    public static final String GENER_UNISEX = "UN";
    public static final String GENERO_NOVELTY_CODE = "NOVELTY";
    public static final String GENERO_FORCHILDREN_CODE = "FORCHILDREN";

    /**
     * Prefix after the CDN base; each gender appends a file name and ".jpg".
     */
    public static final String URL_GENERO = "Banners/gender_";
    private static final String URL_GENERO_MEN = "man";
    private static final String URL_GENERO_WOMEN = "woman";
    private static final String URL_GENERO_UNISEX = "unisex";
    private static final String URL_GENERO_CHILD = "child";

    public long id;

    public String description;

    public String code;

    public Integer orden;

    public String imageURL;

    private Context cxt;

    /**
     * code must be non-null, because a switch on a null String throws NullPointerException.
     * Example: "HO" gives "<cdn>Banners/gender_man.jpg". NOVELTY and any unlisted code leave just
     * "<cdn>Banners/gender_". The result is logged at verbose level.
     */
    public void recuperarImagenGenero(Context cxt) {

        this.cxt = cxt;
        imageURL = UtilApp.getCdn(cxt) + URL_GENERO;

        switch (code) {
            case GENERO_MEN:
                imageURL += URL_GENERO_MEN + ".jpg";
                break;
            case GENERO_WOMEN:
                imageURL += URL_GENERO_WOMEN + ".jpg";
                break;
            case GENER_UNISEX:
                imageURL += URL_GENERO_UNISEX + ".jpg";
                break;
            case GENERO_FORCHILDREN_CODE:
                imageURL += URL_GENERO_CHILD + ".jpg";
                break;
        }

        Log.v("ROLY", "url genero " + imageURL);
    }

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
}
