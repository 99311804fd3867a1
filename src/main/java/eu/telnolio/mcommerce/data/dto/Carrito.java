/*
 * Represents a cart or order as exchanged in JSON with upper-case keys, carrying its line details
 * and a per-store shipping breakdown. It travels two ways: Gson turns the whole object to and from
 * JSON, while Parcelable carries only a fixed subset of header fields in a fixed order.
 * rellenarDatosBasicParams loads shippingCost_0 from app settings, and recuperarDesglose turns
 * desglossedShippingCosts into two parallel multi-line texts, one of store labels and one of
 * amounts.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;

public class Carrito implements Parcelable {


    @SerializedName("FAVOURITE")

    public boolean favourite;

    @SerializedName("FOLLOWUP_MAIL")

    public boolean followUpMail;

    @SerializedName("CODE")
    @Expose
    public String code;

    @SerializedName("IDSSAMPLES")
    @Expose
    public String idsSamples;

    @SerializedName("ORIGEN")
    @Expose
    public String origen;

    @SerializedName("RENUMERATED_TO")
    @Expose
    public String renumerated_to;

    @SerializedName("CURRENCY")
    @Expose
    public String currency;

    @SerializedName("CREATE_DATE")
    @Expose
    public String createDate;

    @SerializedName("NAME")
    @Expose
    public String name;

    @SerializedName("DELIVERYADDRESS")
    @Expose
    public String deliveryAddress;

    @SerializedName("DELIVERYLINENUM")
    @Expose
    public String deliveryLineNum;

    @SerializedName("INVOICEADDRESS")
    @Expose
    public String invoiceAddress;

    @SerializedName("INVOICELINENUM")
    @Expose
    public String invoiceLineNum;

    @SerializedName("PAYMENTCODE")
    @Expose
    public String paymentCode;

    @SerializedName("PAYMENTDESCRIPTION")
    @Expose
    public String paymentDescription;

    @SerializedName("TPVCODE")
    @Expose
    public String tpvCode;

    @SerializedName("TPVAMOUNT")
    @Expose
    public String tpvAmount;

    @SerializedName("VATTYPENAME")
    @Expose
    public String vatTypeName;

    @SerializedName("VATTYPEPER")
    @Expose
    public Double vatTypePer;

    @SerializedName("VATTYPENAME_4PER")
    @Expose
    public String vatTypeName_4Per;

    @SerializedName("VATTYPEPER_4PER")
    @Expose
    public Double vatTypePer_4Per;

    @SerializedName("GROSSAMOUNT")
    @Expose
    public Double grossAmount;

    @SerializedName("NETAMOUNT")
    @Expose
    public Double netAmount;

    @SerializedName("TOTALTAXESAMOUNT")
    @Expose
    public Double totalTaxesAmount;

    @SerializedName("NETWITHTAXESAMOUNT")
    @Expose
    public Double netWithTaxesAmount;

    @SerializedName("TOTALTAXESAMOUNT_4PER")
    @Expose
    public Double totalTaxesAmount_4Per;

    @SerializedName("NETWITHTAXESANDDISCOUNTSAMOUNT")
    @Expose
    public String netWithTaxesAndDiscountsAmount;

    @SerializedName("HANDLINGCOST")
    @Expose
    public Double handlingCost;

    @SerializedName("SHIPPINGCOST")
    @Expose
    public Double shippingCost;

    @SerializedName("FREESHIPINGCOST")
    @Expose
    public String freeShippingCost;

    @SerializedName("REFERENCE")
    @Expose
    public String reference;

    @SerializedName("COMMENTS")
    @Expose
    public String comments;

    @SerializedName("CLIENTID")
    @Expose
    public String clientID;

    @SerializedName("DATE")
    @Expose
    public String date;

    @SerializedName("ISSAMPLE")
    @Expose
    public int isSample;

    @SerializedName("ISDEFINITIVE")
    @Expose
    public int isDefinitive;

    @SerializedName("NCABSAMPLE")
    @Expose
    public int nCabSample;

    @SerializedName("USERLOGIN")
    @Expose
    public String userLogin;

    @SerializedName("STOREPICKUP")
    @Expose
    public int storePickUp;

    @SerializedName("storePickUpName")
    @Expose
    public String storePickUpName;

    @SerializedName("PICKUPSTORE")
    @Expose
    public String pickUpStore;

    @SerializedName("ISAGENCY_CLIENT")
    @Expose
    public int isAgencyClient;

    @SerializedName("AGENCY_NAME")
    @Expose
    public String agencyName;

    /**
     * Line details; after unparceling this list is empty because it is not part of the Parcel.
     */
    @SerializedName("Details")
    @Expose
    public ArrayList<Carrito_Detalle> carritoDetalles = new ArrayList<>();

    @SerializedName("DesglossedShippingCost")
    @Expose
    public ArrayList<DesglossedShippingCost> desglossedShippingCosts = new ArrayList<>();

    @SerializedName("STPU_AVAILABILITY")
    @Expose
    public int stpuAvailability;

    @SerializedName("PRICELIST")
    @Expose
    public int priceList;

    @SerializedName("SHIPPINGCOST_0")
    @Expose
    public Double shippingCost_0;

    /**
     * Built by recuperarDesglose; line n of this builder and line n of portesDesglosadosDato
     * belong to the same store.
     */
    public StringBuilder portesDesglosados;
    public StringBuilder portesDesglosadosDato;

    public boolean superaStock;

    public static final Double SHIPPINGCOST_0_MARGIN = 50.0;
    public static final String LOGTAG = "CARRITO";


    /**
     * Reads values in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both. Fields not read here, such as the detail lists, keep their initial values.
     */
    public Carrito(
            Parcel in) {
        this.code = in.readString();
        this.deliveryAddress = in.readString();
        this.invoiceAddress = in.readString();
        this.paymentCode = in.readString();
        this.paymentDescription = in.readString();
        this.vatTypeName = in.readString();
        // readDouble returns a primitive, so these Double fields are never null after unparceling.
        this.vatTypePer = in.readDouble();
        this.grossAmount = in.readDouble();
        this.netAmount = in.readDouble();
        this.netWithTaxesAmount = in.readDouble();
        this.handlingCost = in.readDouble();
        this.shippingCost = in.readDouble();
        this.reference = in.readString();
        this.comments= in.readString();
        this.storePickUp = in.readInt();
        this.storePickUpName = in.readString();
        this.stpuAvailability= in.readInt();
        this.pickUpStore = in.readString();
        this.isAgencyClient = in.readInt();
        this.agencyName = in.readString();
    }

    /**
     * Lets Android rebuild a Carrito, or an array of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<Carrito> CREATOR = new Creator<Carrito>() {
        @Override
        public Carrito createFromParcel(Parcel in) {
            return new Carrito(in);
        }

        @Override
        public Carrito[] newArray(int size) {
            return new Carrito[size];
        }
    };

    /**
     * A null or empty setting gives 0.0; '100' gives 100.0, and a non-numeric value makes
     * parseDouble throw NumberFormatException.
     */
    public void rellenarDatosBasicParams(Context context){
        String param = UtilApp.getShippingCost0(context);
        this.shippingCost_0 = 0.0;
        if(UtilApp.stringNoNula(param)){
            this.shippingCost_0 =Double.parseDouble(param);
        }

    }

    private void validarTotal(){
        FirebaseCrashlytics.getInstance().log("Higgs-Boson detected! Bailing out");
        throw null;
    }

    /**
     * Both builders are recreated on each call, so repeated calls do not duplicate lines; each
     * entry adds one label line and one cost-and-currency line, and an empty breakdown leaves both
     * texts empty.
     */
    public void recuperarDesglose(Context context){
        String moneda = UtilApp.getMoneda(context);
        this.portesDesglosados = new StringBuilder();
        this.portesDesglosadosDato = new StringBuilder();
        for (DesglossedShippingCost desglossedShippingCost : this.desglossedShippingCosts) {
            // Each label is the localized warehouse word, the store name and a colon.
            this.portesDesglosados.append(context.getString(R.string.txt_Add_almacen) +" "+desglossedShippingCost.store + ":");
            this.portesDesglosadosDato.append(desglossedShippingCost.shipingCost + " "+moneda);
            this.portesDesglosados.append("\n");
            this.portesDesglosadosDato.append("\n");
        }
    }

    public String serializeCarrito(){
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Carrito has no no-argument constructor, so Gson allocates it without running field
     * initializers; lists missing from the JSON stay null rather than empty.
     */
    public static Carrito createCarrito(String jsonCarrito){
        Gson gson = new Gson();
        return  gson.fromJson(jsonCarrito,Carrito.class);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Double amounts are unboxed by writeDouble, so a null vatTypePer or amount throws
     * NullPointerException; the order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.deliveryAddress);
        dest.writeString(this.invoiceAddress);
        dest.writeString(this.paymentCode);
        dest.writeString(this.paymentDescription);
        dest.writeString(this.vatTypeName);
        dest.writeDouble(this.vatTypePer);
        dest.writeDouble(this.grossAmount);
        dest.writeDouble(this.netAmount);
        dest.writeDouble(this.netWithTaxesAmount);
        dest.writeDouble(this.handlingCost);
        dest.writeDouble(this.shippingCost);
        dest.writeString(this.reference);
        dest.writeString(this.comments);
        dest.writeInt(this.storePickUp);
        dest.writeString(this.storePickUpName);
        dest.writeInt(this.stpuAvailability);
        dest.writeString(this.pickUpStore);
        dest.writeInt(this.isAgencyClient);
        dest.writeString(this.agencyName);
    }
}
