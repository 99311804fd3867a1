/*
 * Set of start-screen images, with random picks and JSON conversion.
 */
package eu.telnolio.mcommerce.data.dto;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Random;

public class ImagenesInicio {

    public ImagenInicio imagenPrecargada;
    public ArrayList<ImagenInicio> imagenes = new ArrayList<>();

    /**
     * Returns an index in [0, size); an empty list makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public int recuperarImagenAleatoria() {
        Random random = new Random();
        int aleatorio = random.nextInt(imagenes.size());

        return aleatorio;
    }

    /**
     * Picks randomly among the images marked cacheada only. Example: if 2 of 5 are cached, each
     * has a one-in-two chance. Returns null when none are cached.
     */
    public ImagenInicio recuperarImagenAleatoriaCacheada() {

        ArrayList<ImagenInicio> imagenesCacheadas = new ArrayList<>();

        for (ImagenInicio imagen : imagenes) {
            if (imagen.cacheada) {
                imagenesCacheadas.add(imagen);
            }
        }

        if (imagenesCacheadas.size() > 0) {
            Random random = new Random();
            int aleatorio = random.nextInt(imagenesCacheadas.size());

            return imagenesCacheadas.get(aleatorio);
        } else {
            return null;
        }
    }

    /**
     * Stores the whole set as JSON, which createImagenesInicio turns back into an object.
     */
    public String serializeImagenesInicio() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static ImagenesInicio createImagenesInicio(String imagenes) {
        Gson gson = new Gson();
        return gson.fromJson(imagenes, ImagenesInicio.class);
    }
}
