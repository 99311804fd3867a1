/*
 * Plain day entry: a display name, a day-of-week number and an associated actualiza string.
 */
package eu.telnolio.mcommerce.data.dto;

public class Dia {


    public String nombre;
    public int dayOfWeek;
    public String actualiza;

    public Dia(String nombre, int dayOfWeek, String actualiza) {

        this.nombre = nombre;
        this.dayOfWeek = dayOfWeek;
        this.actualiza = actualiza;
    }
}
