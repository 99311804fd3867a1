package eu.telnolio.mcommerce.data.dto;

/**
 * Request body fields for adding an item to a store cart.
 */
public class EnviarAddCarritoREST {

    public String storecode;
    public String itemcode;
    public int quantity;
    public String price;
    public int isOutlet;

}
