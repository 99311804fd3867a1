/*
 * Start-screen image reference with a flag telling whether it is cached.
 */
package eu.telnolio.mcommerce.data.dto;

public class ImagenInicio {

    public String imagen = "";
    public boolean cacheada = false;
}
