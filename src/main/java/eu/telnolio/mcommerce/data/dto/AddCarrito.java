/*
 * Holds one product line for the add-to-cart screen: Gson fills the annotated fields, then
 * inicializarAddCarrito must be called once with a Context. That call stores the Context, swaps
 * the state code for a localized label, empties null measures and disponibility, builds the
 * measure texts and turns the percentage increments into multipliers. medidas records metric or
 * imperial in sistemaDecimal, which medidasCaja then reads to format box size and weight in both
 * systems.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

public class AddCarrito {
    public int cantidad_anterior;

    public int cantidad_diferencia;


    public int cantidad_nueva;

    public Double precio_cantidad = 0.0;



    public boolean valido= false;
    public boolean superaStock;
    public boolean modificado= false;

    @SerializedName("alert")
    @Expose
    public String alerta;

    @SerializedName("box")
    @Expose
    public Integer box;


    @SerializedName("code")
    @Expose
    public String codigo;

    @SerializedName("disponibility")
    @Expose
    public String disponibilidad;

    public String linea;

    public String modelo;

    @SerializedName("size")
    @Expose
    public String talla;

    @SerializedName("name")
    @Expose
    public String nombre;

    @SerializedName("state")
    @Expose
    public String estado;
    public int isOutlet;


    @SerializedName("height")
    @Expose
    public Double height;
    @SerializedName("length")
    @Expose
    public Double length;
    @SerializedName("width")
    @Expose
    public Double width;
    @SerializedName("weight")
    @Expose
    public Double weight;

    @SerializedName("pack")
    @Expose
    public Integer pack;

    @SerializedName("moq")
    @Expose
    public int multiplo;



    public String medidas_original;
    public String medidas_traducido;

    @SerializedName("measures")
    @Expose
    public String measures;
    public String medidas_caja_original;
    public String medidas_caja_traducido;

    @SerializedName("isforchildren")
    @Expose
    public Boolean isForChildren;
    @SerializedName("packincr")
    @Expose
    public int packincr;
    @SerializedName("unitsincr")
    @Expose
    public int unitsincr;

    @SerializedName("price")
    @Expose
    public Double precio;

    @SerializedName("stock")
    @Expose
    public Integer stock;

    /**
     * Multiplier built from the percentage field: packincr 20 gives 20 / 100.0 + 1 = 1.2.
     */
    public double packIncrement;
    public double unitsIncrement;

    private static String ESTADO_PRODUCCION = "PRODUCTIONS";
    private static String ESTADO_EMBARCADO = "SHIPPED";


    /**
     * Null until inicializarAddCarrito runs; estado and every formatter dereference it.
     */
    private Context cxt = null;
    /**
     * True when the measures are metric; set by medidas and read afterwards by medidasCaja.
     */
    private boolean sistemaDecimal;




    /**
     * Replaces the field with a display label: '--' by default, and a localized string only for
     * the two known codes; any other non-empty code also ends as '--'.
     */
    private void estado(String estadoOrigen){

        estado = "--";
        if(UtilApp.stringNoNula(estadoOrigen)){
            if(estadoOrigen.equals(ESTADO_PRODUCCION)){
                estado = cxt.getResources().getString(R.string.txt_Add_production);
            }else if(estadoOrigen.equals(ESTADO_EMBARCADO)){
                estado = cxt.getResources().getString(R.string.txt_Add_shipped);
            }

        }
    }

    /**
     * Collects the digit runs that end at '/' or ']', so '[10cm/20cm]' yields [10.0, 20.0]; any
     * other character is skipped, and digits after the last delimiter are dropped.
     */
    private ArrayList<Double> extractDigits(String input) {
        ArrayList<Double> digits = new ArrayList<>();
        StringBuilder number = new StringBuilder();

        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                number.append(c);
            } else if (c == '/') {
                digits.add(Double.parseDouble(number.toString()));
                number = new StringBuilder();
            } else if (c == ']') {
                digits.add(Double.parseDouble(number.toString()));
            }
        }

        return digits;
    }

    private void medidas(String measures){
        ArrayList<Double> digits = extractDigits(measures);
        double factoracm;
        double factorinch;
        // An empty measures string counts as metric; contains is tested first, so measures must
        // not be null here, which inicializarAddCarrito ensures.
        if(measures.contains(UtilApp.CM) || !UtilApp.stringNoNula(measures)){
            sistemaDecimal = true;
            factoracm = UtilApp.UNIDAD;
            factorinch = UtilApp.CMTOINCH;
            medidas_original = escribirmedidas(UtilApp.CM, factoracm, digits,measures);
            medidas_traducido =  escribirmedidas(UtilApp.INCH,factorinch,digits,null);
        }else{
            sistemaDecimal = false;
            factorinch = UtilApp.UNIDAD;
            factoracm = UtilApp.INCHTOCM;
            medidas_original = escribirmedidas(UtilApp.INCH, factorinch, digits,measures);
            medidas_traducido =  escribirmedidas(UtilApp.CM,factoracm,digits,null);
        }
        // Must run after sistemaDecimal is set above, since medidasCaja branches on it.
        medidasCaja();
    }



    /**
     * Formats only when exactly two numbers were found, as '[' a unit '/' b unit ']' with each
     * number times factor passed through redondearDosDecimales; otherwise it returns fija, or an
     * empty string when fija is null or empty.
     */
    private String escribirmedidas(String orig, double factor, ArrayList<Double> digitos, String fija){
        StringBuilder res = new StringBuilder();
        if(digitos.size() == 2){
            res.append("[");
            res.append(UtilApp.redondearDosDecimales(cxt, (digitos.get(0)*factor)));
            res.append(orig);
            res.append("/");
            res.append(UtilApp.redondearDosDecimales(cxt, (digitos.get(1)*factor)));
            res.append(orig);
            res.append("]");
        }else{
            if(UtilApp.stringNoNula(fija)){
                res.append(fija);
            }
        }
        return res.toString();
    }

    private void medidasCaja(){

        if(sistemaDecimal){
            medidas_caja_original = escribirmedidasCaja(UtilApp.CM,UtilApp.UNIDAD,UtilApp.KG,UtilApp.UNIDAD);
            medidas_caja_traducido = escribirmedidasCaja(UtilApp.INCH,UtilApp.CMTOINCH,UtilApp.LB,UtilApp.KGTOLB);
        }else{
            medidas_caja_original = escribirmedidasCaja(UtilApp.INCH,UtilApp.UNIDAD,UtilApp.LB,UtilApp.UNIDAD);
            medidas_caja_traducido = escribirmedidasCaja(UtilApp.CM,UtilApp.INCHTOCM,UtilApp.KG,UtilApp.LBTOKG);

        }
    }

    /**
     * Writes '[' width 'x' length 'x' height unit '/' weight weight-unit ']', scaling sizes by
     * factor and weight by pesofactor; the Double fields are unboxed, so any of them being null
     * throws NullPointerException.
     */
    private String escribirmedidasCaja(String orig, double factor,String pesoorig, double pesofactor){
        StringBuilder res = new StringBuilder();

        res.append("[");
        res.append(UtilApp.redondearDosDecimales(cxt, (this.width *factor)));
        res.append("x");
        res.append(UtilApp.redondearDosDecimales(cxt, (this.length *factor)));
        res.append("x");
        res.append(UtilApp.redondearDosDecimales(cxt, (this.height *factor)));
        res.append(orig);
        res.append("/");
        res.append(UtilApp.redondearDosDecimales(cxt, (this.weight *pesofactor)));
        res.append(pesoorig);
        res.append("]");
        return res.toString();


    }

    public void inicializarAddCarrito(Context cxt){
        this.cxt = cxt;
        estado(estado);
        if(!UtilApp.stringNoNula(measures)){
            measures = "";
        }
        if(!UtilApp.stringNoNula(disponibilidad)){
            disponibilidad = "";
        }
        medidas(measures);
        // Dividing by 100.0 keeps the fraction: unitsincr 5 gives 1.05, where integer division
        // would give 1.
        this.packIncrement = this.packincr / 100.0 + 1;
        this.unitsIncrement = this.unitsincr / 100.0 + 1;
    }



}
