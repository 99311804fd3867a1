/*
 * Language option pairing a display name with database and app language codes.
 */
package eu.telnolio.mcommerce.data.dto;

import eu.telnolio.mcommerce.R;

public class IdiomaModel {

    public String nombre = "";
    public String idiomaBDD = "";
    public String idiomaAPP = "";
    /**
     * Defaults to the app icon resource.
     */
    public int resId = R.mipmap.icono_roly;
    public int pos;

}
