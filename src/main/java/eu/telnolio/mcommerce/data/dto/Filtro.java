/*
 * Search filter value, such as gender, category, size or colour. tipoFiltro holds one of the type
 * constants. Categories nest through categoria, subcategoria and the subcategorias list.
 * rellenarCadenas turns category-level filters into SQL fragments, and the Parcel round trip
 * carries identity, count, checked state and nesting.
 */
package eu.telnolio.mcommerce.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Filtro implements Parcelable {

    //Genero
    public static final String GENERO = "Genero";

    //Categoria
    public static final String CATEGORIA = "Categoria";

    //SubCategoria
    public static final String SUBCATEGORIA = "SubCategoria";

    //TipoPrenda
    public static final String TIPO_PRENDA = "TipoPrenda";

    //Talla
    public static final String TALLA = "Talla";

    //Color
    public static final String COLOR = "Color";

    //Modelo
    public static final String MODELO = "Modelo";

    //Novedad
    public static final String NOVEDAD = "Novedad";

    //ParaNino
    public static final String PARA_NINO = "ParaNino";

    //Reprocesos
    public static final String REPROCESOS = "Reprocesos";

    //Outlet
    public static final String OUTLET = "Outlet";

    //Cadena Búsqueda
    public static final String CADENA_BUSQUEDA = "CadenaBusqueda";

    /**
     * The only type constant without its own label comment.
     */
    public static final String COLOR_COMBINADO = "ColorCombinado";

    //General. Campo "Descripción" en la BDD
    public String codigo = null;

    //Campo "Descripción" en la APP
    public String nombre = null;

    //Se asociará el identificador de cada tipo de filtro.
    public String tipoFiltro = null;

    public int contador; //Nos indicará el número de resultados para cada filtro
                         //que sean coherentes con la búsqueda actual.

    public boolean isChecked = false;

    /**
     * Starts as an empty Foto so getFoto never returns null for a default-built filter; it is not
     * included in the Parcel.
     */
    public Foto foto = new Foto();

    public Filtro categoria;
    public Filtro subcategoria;

    /**
     * SQL fragments set by rellenarCadenas; both stay null for filter types it does not handle.
     */
    public String cadena1;
    public String cadena2;

    //Si se trata de una categoría, necesitaremos la lista de subcategorías que
    //le "cuelgan".
    public ArrayList<Filtro> subcategorias = new ArrayList<>();
    /**
     * Neither subcategoriasActivas nor whereFiltrosActivos is parcelled, so a parcelled copy
     * resets them to their initial empty values.
     */
    public ArrayList<Filtro> subcategoriasActivas = new ArrayList<>();

    public String whereFiltrosActivos = ""; //Nos impedirá mostrar combinaciones incorrectas
                                            //en cada momento de la búsqueda

    public void rellenarCadenas() {
        // tipoFiltro must be set first, since equals is called on it. Example: SUBCATEGORIA gives
        // cadena1 " ca1.id = " and a join condition in cadena2 that accepts items under either ca1
        // or ca2. Other types leave both fields as they were.
        if (this.tipoFiltro.equals(CATEGORIA)) {
            cadena1=  " ca0.id = ";
            cadena2=  null;
        } else if (this.tipoFiltro.equals(SUBCATEGORIA)) {
            cadena1=  " ca1.id = ";
            cadena2=  " and (mc.KCATEGORIEID = ca1.id or mc.KCATEGORIEID = ca2.id) ";
        } else if (this.tipoFiltro.equals(TIPO_PRENDA)) {
            cadena1=  " mc.KCATEGORIEID = ";
            cadena2=  null;
        }
    }

    /**
     * Used by code that builds filters field by field through the setters.
     */
    public Filtro() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Nested categoria and subcategoria
     * are rebuilt recursively with this class's loader, and subcategorias through CREATOR.
     */
    protected Filtro(Parcel in) {
        codigo = in.readString();
        nombre = in.readString();
        tipoFiltro = in.readString();
        contador = in.readInt();
        isChecked = in.readByte() != 0;
        categoria = in.readParcelable(Filtro.class.getClassLoader());
        subcategoria = in.readParcelable(Filtro.class.getClassLoader());
        subcategorias = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Filtro> CREATOR = new Creator<Filtro>() {
        @Override
        public Filtro createFromParcel(Parcel in) {
            return new Filtro(in);
        }

        @Override
        public Filtro[] newArray(int size) {
            return new Filtro[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(nombre);
        dest.writeString(tipoFiltro);
        dest.writeInt(contador);
        // The boolean travels as one byte, 1 or 0, which the Parcel constructor reads back with !=
        // 0.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        // Nested filters may be null; writeParcelable and readParcelable pair up to carry that.
        dest.writeParcelable(categoria, flags);
        dest.writeParcelable(subcategoria, flags);
        dest.writeTypedList(subcategorias);
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getTipoFiltro() {
        return tipoFiltro;
    }

    public void setTipoFiltro(String tipoFiltro) {
        this.tipoFiltro = tipoFiltro;
    }

    public void setContador(int contador) {
        this.contador = contador;
    }

    public Foto getFoto() {
        return foto;
    }

    public Filtro getCategoria() {
        return categoria;
    }

    public void setCategoria(Filtro categoria) {
        this.categoria = categoria;
    }

    public void setSubcategoria(Filtro subcategoria) {
        this.subcategoria = subcategoria;
    }

    public String getCadena1() {
        return cadena1;
    }

    public String getCadena2() {
        return cadena2;
    }

    public void setSubcategorias(ArrayList<Filtro> subcategorias) {
        this.subcategorias = subcategorias;
    }

    public String getWhereFiltrosActivos() {
        return whereFiltrosActivos;
    }
}
