package eu.telnolio.mcommerce.data.dto;

import android.content.Context;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.telnolio.mcommerce.util.UtilApp;

import java.util.Locale;

/**
 * Times one REST call from construction and reports it to Crashlytics when it takes longer than
 * the limit.
 */
public class TiemposWS {

    public String metodo;

    /** Hora de inicio en milisegundos */
    public long inicio;

    /** Duración en milisegundos */
    public long duracion;

    /** Tiempo límite en milisegundos (por defecto 30 segundos) */
    private long tiempoLimite = 30 * 1000; // 30 seg.

    private Context cxt;


    public TiemposWS(Context cxt, String metodo) {
        this.cxt = cxt;
        this.metodo = metodo;
        // The clock starts here, so create the object right before the call.
        this.inicio = System.currentTimeMillis();
    }

    /**
     * Conviene usarlo justo despues de haber llamdo a la llamada al rest
     *
     * Calcula la duración.
     * Comprueba que no excede del tiempo límite,
     * si se excede, se envia a crashlytics con varios datos de apoyo
     *
     * @return Duración en milisegundos calculada
     */
    public long duracion() {

        // Duración en milisegundos
        this.duracion = System.currentTimeMillis() - this.inicio;

        // Strictly greater: exactly 30000 ms is not reported, 30001 ms is.
        if (this.duracion > this.tiempoLimite) {

            try {
                // Thrown and caught at once so the recorded exception has a stack trace pointing
                // here.
                throw new  RuntimeException("DURACION REST");

            } catch (Exception e) {
                CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                        .putString("metodo", this.metodo)
                        .putString("duracion ", Long.toString(this.duracion))
                        .putString("pais", Locale.getDefault().getCountry())
                        .putString("idioma local", UtilApp.getIdiomaLocale())
                        .putString("idioma app", UtilApp.getIdiomaAppString(cxt))
                        .putString("idioma BBDD", UtilApp.getIdiomaBBDD(cxt))
                        .build();
                // Keys are set before recordException so they go with this report; they also stay
                // set for later reports.
                FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
                FirebaseCrashlytics.getInstance().recordException(e);

            }

        }

        // Returned whether or not the limit was exceeded.
        return this.duracion;
    }

}
