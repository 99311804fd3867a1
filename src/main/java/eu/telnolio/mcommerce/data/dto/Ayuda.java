/*
 * Plain holder for a help entry's title and text, set at construction.
 */
package eu.telnolio.mcommerce.data.dto;

public class Ayuda {
    public String tittle;
    public String help;

    public Ayuda(String tittle, String help){
        this.tittle = tittle;
        this.help = help;
    }
}
