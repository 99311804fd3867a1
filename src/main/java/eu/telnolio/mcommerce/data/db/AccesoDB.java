/*
 * Static entry points to the app's SQLite catalogue: every method fetches the helper with
 * DatabaseHelper.getDBHelper(ctx) and forwards its arguments, so callers need only a Context. No
 * state is kept here; each call asks for the helper again. Most methods are one-line delegations,
 * and a few fix some arguments, such as the search-string and filter wrappers that pass null for
 * unused criteria. borrarBD is the only method with logic of its own, deleting the database file
 * and then, if no catalogue remains, the stored preferences.
 */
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
     * Hands out the helper itself, for callers that need operations not wrapped here.
     */
    public static DatabaseHelper getDBHelper(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx);
    }

    /**
     * Closes through the helper; any later call in this class goes through getDBHelper again.
     */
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

    /**
     * The Context only locates the helper and is not passed on; URL, download task, language code
     * and catalogue stream go through unchanged, and the returned String comes straight from the
     * helper.
     */
    public static String recargarCatalogo(Context ctx, String strURL, DescargaWSTaskCatalogo descargaWSTaskCatalogo, String codIdioma, InputStream isCatalogo) {
        return DatabaseHelper.getDBHelper(ctx).recargarCatalogo(strURL, descargaWSTaskCatalogo, codIdioma, isCatalogo);
    }

    /**
     * Returns true only if deleteDatabase succeeds and the catalogue check afterwards finds none.
     * Example: deletion succeeds and existeCatalogo returns false, so preferences are wiped and
     * true is returned; deletion succeeds but existeCatalogo still returns true, so preferences
     * stay and false is returned; deletion fails, so nothing else runs and false is returned.
     */
    public static boolean borrarBD(Context ctx) {
        boolean bReturn = ctx.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        if (bReturn) {
            // Sin catálogo se borran también las preferencias; el borrado solo es correcto si el catálogo ya no existe
            boolean existe = existeCatalogo(ctx);
            if (!existe) {
                UtilApp.ejecutarBorradoCompletoPreferencias(ctx);
            }
            return !existe;
        }
        return bReturn;
    }

    /**
     * Count counterpart of recuperarListaCategoria below; the boxed banner flag is forwarded as
     * is, null included.
     */
    public static Long tamannoListaCategoria(Context ctx, String categoriesId, Boolean banner) {
        return DatabaseHelper.getDBHelper(ctx).tamannoListaCategoria(categoriesId, banner);
    }

    /**
     * Unlike the count above, this also hands ctx on to the helper.
     */
    public static List<Categoria> recuperarListaCategoria(Context ctx, String id, Boolean banner) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaCategoria(ctx, id, banner);
    }

    public static List<Color> recuperarListaColor(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaColor();
    }

    /**
     * washIcon is forwarded as an int with no range check here.
     */
    public static ArrayList<Icono> recuperarListaIconoPorModelo(Context ctx, String codModelo, int washIcon) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaIconoPorModelo(codModelo, washIcon);
    }

    public static List<Genero> recuperarListaGenero(Context ctx) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaGenero(ctx);
    }

    public static Modelo recuperarPackBoxProducto(Context ctx, Modelo modelo, Boolean boxPack, Boolean outlet) {
        return DatabaseHelper.getDBHelper(ctx).recuperarPackBoxProducto(modelo, boxPack, outlet);
    }

    public static Long tamannoListaModelo(Context ctx, String family, String gender, String color, String categoria, Boolean outlet, Boolean uncatalog, String codeRelation) {
        // Passes null as the search string, so the count uses only the criteria given here.
        return DatabaseHelper.getDBHelper(ctx).tamannoListaModelo(family, gender, color, categoria, outlet, uncatalog, codeRelation, null);
    }

    public static List<Modelo> recuperarListaModelo(Context ctx, String family, String gender, String color, String categoria, Boolean outlet, Boolean uncatalog, String codeRelation, Boolean conFoto) {
        // Passes null as the search string, so the list is filtered by the criteria given here only.
        return DatabaseHelper.getDBHelper(ctx).recuperarListaModelo(ctx, family, gender, color, categoria, outlet, uncatalog, codeRelation, null, conFoto);
    }

    /**
     * Every criterion except cadena is null, so the count is driven by the search string alone,
     * the reverse of tamannoListaModelo above.
     */
    public static Long tamannoListaModeloPorFiltro(Context ctx, String cadena) {
        return DatabaseHelper.getDBHelper(ctx).tamannoListaModelo(null, null, null, null, null, null, null, cadena);
    }

    public static List<Modelo> recuperarListaModeloPorFiltro(Context ctx, String cadena, boolean outlet, String family, String gender, Boolean conFoto) {
        // Colour, category, uncatalog and relation are always null here; only outlet, family,
        // gender and the search string narrow the list.
        return DatabaseHelper.getDBHelper(ctx).recuperarListaModelo(ctx, family, gender, null, null, outlet, null, null, cadena, conFoto);
    }

    public static Modelo recuperarModelo(Context ctx, String codModelo) {
        return DatabaseHelper.getDBHelper(ctx).recuperarModelo(codModelo);
    }

    /**
     * The fourth helper argument is fixed to false here, so callers cannot choose it; codColor,
     * isForChildren and outlet are forwarded.
     */
    public static Foto recuperarImagenMiniModeloDetalle(Context ctx, Modelo modelo, String codColor, Boolean isForChildren, Boolean outlet) {
        return DatabaseHelper.getDBHelper(ctx).recuperarImagenModeloDetalle(modelo, codColor, isForChildren, false, outlet);
    }

    /**
     * Returns nothing, so any results must come back through the three lists and the map the
     * caller passes in.
     */
    public static void recuperarListaImagenModelo(Context ctx, String codModelo, String genero, ArrayList<Foto> listaImagenModeloOtros, Map<String, List<Foto>> mapaVistas, ArrayList<Foto> listaImagenModeloDetalle, ArrayList<Foto> listaImagenModeloProducto) {
        DatabaseHelper.getDBHelper(ctx).recuperarListaImagenModelo(codModelo, genero, listaImagenModeloOtros, mapaVistas, listaImagenModeloDetalle, listaImagenModeloProducto);
    }

    public static ArrayList<Foto> recuperarListaImagenProducto(Context ctx, String codModelo, Boolean outlet) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaImagenProducto(codModelo, outlet);
    }

    public static List<Foto> recuperarListaColorModelo(Context ctx, String codModelo, Boolean outlet) {
        return DatabaseHelper.getDBHelper(ctx).recuperarListaColorModelo(codModelo, outlet);
    }

    /**
     * isForChildren is an int here, unlike the Boolean taken by recuperarImagenMiniModeloDetalle.
     */
    public static ArrayList<Talla> recuperarTallas(Context ctx, Modelo modelo, String codColor, int isForChildren) {
        return DatabaseHelper.getDBHelper(ctx).recuperarTallas(modelo, codColor, isForChildren);
    }

    public static Ayuda recuperarAyuda(Context ctx, String subseccion) {
        return DatabaseHelper.getDBHelper(ctx).recuperarAyuda(subseccion);
    }

    /**
     * Forwards the caller's current category filters together with ctx and returns the helper's
     * list.
     */
    public static ArrayList<Filtro> recuperarFiltroCategorias(Context ctx, ArrayList<Filtro> filtrosCategoria) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroCategorias(ctx, filtrosCategoria);
    }

    /**
     * This and the filter lookups below share one shape: ctx and the modelos string go to the
     * helper together, and its ArrayList of Filtro is returned as is.
     */
    public static ArrayList<Filtro> recuperarFiltroTipoPrendas(Context ctx, String modelos) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroTipoPrendas(ctx, modelos);
    }

    public static ArrayList<Filtro> recuperarFiltroTallas(Context ctx, String modelos) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroTallas(ctx, modelos);
    }

    public static ArrayList<Filtro> recuperarFiltroColores(Context ctx, String modelos) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroColores(ctx, modelos);
    }

    public static ArrayList<Filtro> recuperarFiltroColoresCombinados(Context ctx, String modelos) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroColoresCombinados(ctx, modelos);
    }

    public static ArrayList<Filtro> recuperarFiltroGeneros(Context ctx, String modelos) {
        return DatabaseHelper.getDBHelper(ctx).recuperarFiltroGeneros(ctx, modelos);
    }
}
