/*
 * Shop contact data read from JSON: sales contact, two phones and morning and afternoon opening
 * hours. montarHorario turns the four times into one localized schedule line using string
 * resources. serializeDatosContacto and createDatosContacto convert the object to and from a JSON
 * string, so it can be stored as text and rebuilt later.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

public class DatosContacto {

    @SerializedName("nameComercial")
    @Expose
    public String nameComercial;
    @SerializedName("emailComercial")
    @Expose
    public String emailComercial;
    @SerializedName("phone1")
    @Expose
    public String phone1;
    @SerializedName("phone2")
    @Expose
    public String phone2;

    @SerializedName("openTimeMan")
    @Expose
    public String openTimeMan;
    @SerializedName("closeTimeMan")
    @Expose
    public String closeTimeMan;
    @SerializedName("openTimeTar")
    @Expose
    public String openTimeTar;
    @SerializedName("closeTimeTar")
    @Expose
    public String closeTimeTar;

    public String horario;

    /**
     * Builds the schedule text and returns it; it writes to a local variable, so the horario field
     * stays unchanged.
     */
    public String montarHorario(Context context) {
        String horario;
        String days = context.getResources().getString(R.string.roly_horario_days);
        String to = context.getResources().getString(R.string.roly_horario_to);
        String hora = context.getResources().getString(R.string.roly_horario_hora);

        horario = days + " ";

        // A morning close time means a split day. Example: days "D", to "a", hora "h", times
        // 9:00/14:00/16:00/19:00 give "D 9:00 a 14:00h / 16:00 a 19:00h".
        if (UtilApp.stringNoNula(closeTimeMan)) {
            horario += openTimeMan + " " + to + " " + closeTimeMan + hora;
            horario += " / ";
            horario += openTimeTar + " " + to + " " + closeTimeTar;
        } else {
            // Continuous day: the morning open time runs to the afternoon close time, for example
            // "D 9:00 a 19:00h".
            horario += openTimeMan + " " + to + " " + closeTimeTar;
        }

        // Appended in both branches, so the split case ends with the suffix after each of its two
        // ranges.
        horario += hora;

        return horario;
    }

    public String serializeDatosContacto() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Inverse of serializeDatosContacto; the string must be JSON of this shape.
     */
    public static DatosContacto createDatosContacto(String prefDatosContacto) {
        Gson gson = new Gson();
        return gson.fromJson(prefDatosContacto, DatosContacto.class);
    }

}
