package eu.telnolio.mcommerce.data.db;

import android.content.Context;

import eu.telnolio.mcommerce.data.dto.Ayuda;
import eu.telnolio.mcommerce.data.dto.Categoria;
import eu.telnolio.mcommerce.data.dto.Color;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.data.dto.Foto;
import eu.telnolio.mcommerce.data.dto.Genero;
import eu.telnolio.mcommerce.data.dto.Icono;
import eu.telnolio.mcommerce.data.dto.Modelo;
import eu.telnolio.mcommerce.data.dto.Talla;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.ws.DescargaWSTaskCatalogo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Clase de acceso a actividades para la BD SQLite
 */
public class AccesoDB {

    public static final String LOGTAG = "ADB";

    /**
     * Every method here resolves the helper through DatabaseHelper.getDBHelper(ctx); this class
     * holds no state of its own.
     */
    public static DatabaseHelper getDBHelper(Context ctx) {
        DatabaseHelper db = DatabaseHelper.getDBHelper(ctx);
        return db;
    }

    public static void cerrarDB(Context ctx) {
        DatabaseHelper.getDBHelper(ctx).cerrarDB();
    }

    public static boolean existeCatalogo(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).yaExisteCatalogo();
    }

    public static boolean existeEstructuraCatalogoAntigua(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).existeEstructuraCatalogoAntigua();
    }

    public static void borrarEstructuraCatalogoAntigua(Context ctx) {
        DatabaseHelper.getDBHelper(ctx).borrarEstructuraCatalogoAntigua();
    }

    public static String recargarCatalogo(Context ctx, String urlImages, DescargaWSTaskCatalogo descargaWSTaskCatalogo, String pathFile, InputStream isCatalogo) {
        return DatabaseHelper.getDBHelper(ctx).recargarCatalogo(urlImages, descargaWSTaskCatalogo, pathFile, isCatalogo);
    }

    public static boolean borrarBD(Context ctx) {
        // Android returns false if the file was absent or could not be deleted. In that case
        // preferences are kept and false is returned.
        boolean bReturn = ctx.deleteDatabase("mcroly.db");
        if (bReturn) {
            // Sin catálogo se borran también las preferencias; el borrado solo es correcto si el catálogo ya no existe
            boolean existe = existeCatalogo(ctx);
            // Preferences are erased only after confirming the catalog is really gone.
            if (!existe) {
                UtilApp.ejecutarBorradoCompletoPreferencias(ctx);
            }
            // True only when the file was deleted and the catalog check then finds nothing.
            return !existe;
        }
        return bReturn;
    }

    public static Long tamannoListaCategoria(Context ctx, String idioma, Boolean conModelo) {
        return DatabaseHelper.getDBHelper(ctx).tamannoListaCategoria(idioma, conModelo);
    }

    public static List<Categoria> recuperarListaCategoria(Context ctx, String idioma, Boolean conModelo) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaCategoria(ctx, idioma, conModelo);
    }

    public static List<Color> recuperarListaColor(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaColor();
    }

    public static ArrayList<Icono> recuperarListaIconoPorModelo(Context ctx, String codModelo, int cantidad) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaIconoPorModelo(codModelo, cantidad);
    }

    public static List<Genero> recuperarListaGenero(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaGenero(ctx);
    }

    public static Modelo recuperarPackBoxProducto(Context ctx, Modelo modelo, Boolean conPack, Boolean conBox) {
        return DatabaseHelper.getDBHelper(ctx).recuperarPackBoxProducto(modelo, conPack, conBox);
    }

    public static Long tamannoListaModelo(Context ctx, String familia, String categoria, String subcategoria, String tipoPrenda, Boolean conModelo, Boolean activo, String idioma) {
        // Passes null as the search string, so the count uses only the family, category,
        // subcategory and type criteria.
        return DatabaseHelper.getDBHelper(ctx).tamannoListaModelo(familia, categoria, subcategoria, tipoPrenda, conModelo, activo, idioma, null);
    }

    public static List<Modelo> recuperarListaModelo(Context ctx, String familia, String categoria, String subcategoria, String tipoPrenda, Boolean conModelo, Boolean activo, String idioma, Boolean conMiniatura) {
        // Passes null as the search string, so the list is filtered by category criteria only.
        return DatabaseHelper.getDBHelper(ctx).recuperarListaModelo(ctx, familia, categoria, subcategoria, tipoPrenda, conModelo, activo, idioma, null, conMiniatura);
    }

    public static Long tamannoListaModeloPorFiltro(Context ctx, String cadena) {
        // Only the search string is set; every other criterion is passed as null.
        return DatabaseHelper.getDBHelper(ctx).tamannoListaModelo(null, null, null, null, null, null, null, cadena);
    }

    public static List<Modelo> recuperarListaModeloPorFiltro(Context ctx, String cadena, boolean compararPrincipio, String familia, String categoria, Boolean conMiniatura) {
        // Subcategory and clothing type are always null here; only family, category and the search
        // string narrow the list.
        return DatabaseHelper.getDBHelper(ctx).recuperarListaModelo(ctx, familia, categoria, null, null, compararPrincipio, null, null, cadena, conMiniatura);
    }

    public static Modelo recuperarModelo(Context ctx, String codModelo) {
        return DatabaseHelper.getDBHelper(ctx).recuperarModelo(codModelo);
    }

    public static Foto recuperarImagenMiniModeloDetalle(Context ctx, Modelo modelo, String codColor, Boolean esPrincipal, Boolean esOpcionTallas) {
        // The fourth argument is fixed to false for this thumbnail lookup.
        return DatabaseHelper.getDBHelper(ctx).recuperarImagenModeloDetalle(modelo, codColor, esPrincipal, false, esOpcionTallas);
    }

    public static void recuperarListaImagenModelo(Context ctx, String codModelo, String idiomaActual, ArrayList<Foto> listado, Map<String, List<Foto>> listaImagenes, ArrayList<Foto> listaFotoPrincipal, ArrayList<Foto> listaFotoSecundaria) {
        DatabaseHelper.getDBHelper(ctx).recuperarListaImagenModelo(codModelo, idiomaActual, listado, listaImagenes, listaFotoPrincipal, listaFotoSecundaria);
    }

    public static ArrayList<Foto> recuperarListaImagenProducto(Context ctx, String codigoProducto, Boolean esMiniatura) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaImagenProducto(codigoProducto, esMiniatura);
    }

    public static List<Foto> recuperarListaColorModelo(Context ctx, String codModelo, Boolean conImagen) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaColorModelo(codModelo, conImagen);
    }

    public static ArrayList<Talla> recuperarTallas(Context ctx, Modelo modelo, String codColor, int extraido) {
        return DatabaseHelper.getDBHelper(ctx).recuperarTallas(modelo, codColor, extraido);
    }

    public static Ayuda recuperarAyuda(Context ctx, String subseccion) {
        return DatabaseHelper.getDBHelper(ctx).recuperarAyuda(subseccion);
    }

    /**
     * The filter queries take ctx as well as the helper.
     */
    public static ArrayList<Filtro> recuperarFiltroCategorias(Context ctx, ArrayList<Filtro> filtrosCategoria) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroCategorias(ctx, filtrosCategoria);
    }

    public static ArrayList<Filtro> recuperarFiltroTipoPrendas(Context ctx, String familiaHeredada) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroTipoPrendas(ctx, familiaHeredada);
    }

    public static ArrayList<Filtro> recuperarFiltroTallas(Context ctx, String codigoHeredado) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroTallas(ctx, codigoHeredado);
    }

    public static ArrayList<Filtro> recuperarFiltroColores(Context ctx, String codigoHeredado) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroColores(ctx, codigoHeredado);
    }

    public static ArrayList<Filtro> recuperarFiltroColoresCombinados(Context ctx, String codigoHeredado) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroColoresCombinados(ctx, codigoHeredado);
    }

    public static ArrayList<Filtro> recuperarFiltroGeneros(Context ctx, String codigoHeredado) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroGeneros(ctx, codigoHeredado);
    }
}
