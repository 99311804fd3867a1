/*
 * Product model record used in catalog listing, filtering and search. setFamilieDescription and
 * setGenderDescription also store accent-free copies made by UtilApp.cadenaSinAcentos for
 * matching. prepararFiltros appends localized labels to the gender text. A Parcel carries only
 * IDSAP, so the receiver gets a Modelo with just that identifier and must look up the rest itself.
 * Several fields drive card rendering rather than coming from data.
 */
package eu.telnolio.mcommerce.data.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.List;

public class Modelo implements Parcelable {

    public long id;
    public String code;
    public String description;
    public String name;
    public String familie;
    public String gender;

    /**
     * Each SinAcentos field mirrors the field before it only when the value is set through its
     * setter; a direct assignment leaves the copy stale.
     */
    public String familieDescription;
    public String familieDescriptionSinAcentos;
    public String genderDescription;
    public String genderDescriptionSinAcentos;

    public String composition;
    public String observation;
    public boolean isnovelty;
    public boolean isforchildren;
    public int unitsBox;
    public int unitsPack;

    public String URL_product;
    public String URL_adult;
    public String URL_child;

    public boolean isOutlet;

    public String IDSAP;

    /**
     * Colour variants of the model, each a Foto.
     */
    public List<Foto> colores;

    public boolean cabeceraOutletVisible; //para la card de los modelos outlets, si coloreamos
    //el padding o los margenes o no

    public String claveBusqueda; //Se resalta el código de modelo o la descripción del mismo
    //en la card en búsqueda con la url.

    public boolean pieMostrarMasResultados; //para la card de "piemodelos", saber si tendremos
    //que añadir el texto "mostrar más resultados"...

    public Context cxt;

    /**
     * Raw Creator; rebuilds a Modelo holding only IDSAP.
     */
    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {

                @Override
                public Modelo createFromParcel(Parcel source) {
                    return new Modelo(source);
                }

                @Override
                public Modelo[] newArray(int size) {
                    return new Modelo[size];
                }
            };

    /**
     * Reads only IDSAP, matching writeToParcel; every other field keeps its default.
     */
    public Modelo(Parcel in) {
        IDSAP = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(IDSAP);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Leaves cxt null, so prepararFiltros cannot be called on such an instance.
     */
    public Modelo() {}

    public Modelo(Context cxt) {
        this.cxt = cxt;
    }

    /**
     * Works on the argument, not on this, and returns that same object; this only provides cxt.
     * Example: genderDescription "Men" with both flags set becomes "Men, <children label>,
     * <novelty label>". The accent-free copy is recomputed after each append so it stays in sync.
     */
    public Modelo prepararFiltros(Modelo modelo) {
        if (modelo.isforchildren) {
            modelo.genderDescription += ", " + cxt.getString(R.string.label_genero_para_ninno);
            modelo.genderDescriptionSinAcentos =
                    UtilApp.cadenaSinAcentos(modelo.genderDescription);
        }
        if (modelo.isnovelty) {
            modelo.genderDescription += ", " + cxt.getString(R.string.label_genero_novedad);
            modelo.genderDescriptionSinAcentos =
                    UtilApp.cadenaSinAcentos(modelo.genderDescription);
        }
        return modelo;
    }

    /**
     * Keeps familieDescriptionSinAcentos aligned with the new text.
     */
    public void setFamilieDescription(String familieDescription) {
        this.familieDescription = familieDescription;
        familieDescriptionSinAcentos = UtilApp.cadenaSinAcentos(familieDescription);
    }

    public void setGenderDescription(String genderDescription) {
        this.genderDescription = genderDescription;
        genderDescriptionSinAcentos = UtilApp.cadenaSinAcentos(genderDescription);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIDSAP() {
        return IDSAP;
    }

    public void setIDSAP(String IDSAP) {
        this.IDSAP = IDSAP;
    }

    public void setFamilie(String familie) {
        this.familie = familie;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setComposition(String composition) {
        this.composition = composition;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public void setIsforchildren(boolean isforchildren) {
        this.isforchildren = isforchildren;
    }

    public void setIsnovelty(boolean isnovelty) {
        this.isnovelty = isnovelty;
    }

    /**
     * isOutlet() and getOutlet() return the same value; the second boxes it as a Boolean.
     */
    public boolean isOutlet() {
        return isOutlet;
    }

    public Boolean getOutlet() {
        return isOutlet;
    }

    public void setOutlet(boolean isOutlet) {
        this.isOutlet = isOutlet;
    }

    public void setUnitsBox(int unitsBox) {
        this.unitsBox = unitsBox;
    }

    public void setUnitsPack(int unitsPack) {
        this.unitsPack = unitsPack;
    }

    public void setURL_product(String URL_product) {
        this.URL_product = URL_product;
    }

    public void setURL_adult(String URL_adult) {
        this.URL_adult = URL_adult;
    }

    public void setURL_child(String URL_child) {
        this.URL_child = URL_child;
    }

    public List<Foto> getColores() {
        return colores;
    }

    public void setColores(List<Foto> colores) {
        this.colores = colores;
    }
}
