/*
 * Static entry points to the app's local catalogue database, so screens pass only a Context and
 * never hold the helper themselves. Almost every method fetches the helper through
 * DatabaseHelper.getDBHelper(context) and forwards its arguments, sometimes adding fixed values.
 * The plain model size call passes null for the filter criterion, the filter size call passes null
 * for every browsing argument, and the mini detail image call always passes false for one of its
 * flags. Catalogue reloads pass the URL, download task, language and input stream unchanged to the
 * helper, which returns a String. Two methods hold logic of their own: borrarBD deletes the
 * database file and clears preferences, and recuperarListaCategoria decides whether the
 * best-seller flag reaches the query.
 */
package eu.telnolio.mcommerce.db;

import android.content.Context;

import eu.telnolio.mcommerce.dto.Ayuda;
import eu.telnolio.mcommerce.dto.Categoria;
import eu.telnolio.mcommerce.dto.Color;
import eu.telnolio.mcommerce.dto.Familia;
import eu.telnolio.mcommerce.dto.Foto;
import eu.telnolio.mcommerce.dto.Genero;
import eu.telnolio.mcommerce.dto.Icono;
import eu.telnolio.mcommerce.dto.Modelo;
import eu.telnolio.mcommerce.dto.Talla;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.ws.DescargaWSTaskCatalogo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

//=======================================================================================================
public class AccesoDB {
//=======================================================================================================

    public  static final String			LOGTAG				    = "ADB";

    /**
     * Returns whatever DatabaseHelper.getDBHelper gives for this context. Every other method here
     * gets its helper the same way, so changing how helpers are created or kept there affects
     * every call in this class.
     */
    public static DatabaseHelper getDBHelper(Context context) {
        return DatabaseHelper.getDBHelper(context);
    }

    /**
     * Closes the database through the helper obtained for this context. Later calls to any method
     * here fetch a helper again through getDBHelper.
     */
    public static void cerrarDB(Context context) {
        DatabaseHelper.getDBHelper(context).cerrarDB();
    }

    //------------------------------------------------------------------
    public static boolean existeCatalogo (Context context) {
    //------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).yaExisteCatalogo();
    }

    //------------------------------------------------------------------
    public static boolean existeEstructuraCatalogoAntigua (Context context) {
    //------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).existeEstructuraCatalogoAntigua();
    }

    //------------------------------------------------------------------
    public static void borrarEstructuraCatalogoAntigua (Context context) {
    //------------------------------------------------------------------
        DatabaseHelper.getDBHelper(context).borrarEstructuraCatalogoAntigua();
    }

    //------------------------------------------------------------------
    public static String recargarCatalogo (Context context, String urlCatalogo, DescargaWSTaskCatalogo tarea, String idioma, InputStream inputStreamCatalogo) {
    //------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recargarCatalogo(urlCatalogo, tarea, idioma, inputStreamCatalogo);
    }

    //---------------------------------------------------------------------
    public static boolean borrarBD (Context context) {
    //---------------------------------------------------------------------
        boolean borradoBD = context.deleteDatabase("mcroly.db");
        // Context.deleteDatabase returns false when the file was not removed. In that case the
        // catalogue check is skipped, the preferences are left alone, and false is returned.
        if (borradoBD) {
            // Si el catalogo ya no existe, borramos todas las preferencias
            borradoBD = !existeCatalogo(context);
            // Deletion is confirmed by asking whether a catalogue still exists. Preferences are
            // wiped only when the file was deleted and existeCatalogo then reports false, so a
            // true result means the file is gone and no catalogue is found.
            if (borradoBD)
                UtilApp.ejecutarBorradoCompletoPreferencias(context);
        }

        // Example: file deleted and no catalogue found gives true after clearing preferences. File
        // deleted but a catalogue still reported gives false with preferences kept. File not
        // deleted gives false without checking the catalogue at all.
        return borradoBD;
    }

    //--------------------------------------------------------------------------------
    public static Long tamannoListaCategoria (Context context, String familiaCode, Boolean masVendido) {
    //--------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).tamannoListaCategoria(familiaCode, masVendido);
    }

    //--------------------------------------------------------------------------------
    public static List<Categoria> recuperarListaCategoria (Context context, String familiaCode, Boolean masVendido) {
    //--------------------------------------------------------------------------------
        Boolean activoEN = null;
        // The best-seller flag is passed on only when stringNoNula reports false for familiaCode.
        // When a family code is given, activoEN stays null whatever masVendido says, so the family
        // alone filters the categories.
        if (!UtilApp.stringNoNula(familiaCode))
            activoEN = masVendido;

        // Example: familiaCode null and masVendido true passes true to the helper, while
        // familiaCode set to a real code with masVendido true passes null. Unlike most forwarding
        // calls here, the context is handed to the helper as well.
        return DatabaseHelper.getDBHelper(context).recuperarListaCategoria(context, familiaCode, activoEN);
    }

    //--------------------------------------------------------------------------------
    public static List<Color> recuperarListaColor (Context context) {
    //--------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaColor();
    }

    //--------------------------------------------------------------------------------
	public static ArrayList<Icono> recuperarListaIconoPorModelo (Context context, String modeloCode, int washIcon) {
	//--------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaIconoPorModelo(modeloCode, washIcon);
	}

    //----------------------------------------------------------------------------------------------------------
    public static Long tamannoListaFamiliaPorGenero (Context context, String generoCode) {
    //----------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).tamannoListaFamiliaPorGenero(generoCode);
    }

    //----------------------------------------------------------------------------------------------------------
    public static List<Familia> recuperarListaFamiliaPorGenero (Context context, String generoCode) {
    //----------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaFamiliaPorGenero(generoCode);
    }

    //-------------------------------------------------------------------------------
    public static List<Genero> recuperarListaGenero (Context context) {
    //-------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaGenero(context);
    }

    //----------------------------------------------------------------------------------------------------------
    public static Modelo recuperarPackBoxProducto (Context context, Modelo modelo, Boolean box, Boolean isOutlet) {
    //----------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarPackBoxProducto(modelo, box, isOutlet);
    }

	//--------------------------------------------------------------------------------------------------------------------
	public static Long tamannoListaModelo (Context context,
                                           String generoCode,
                                           String familiaCode,
                                           String categoriaCode,
                                           String colorCode,
                                           Boolean masVendido,
                                           Boolean nuevas,
                                           String modeloCodigoBusqueda) {
	//--------------------------------------------------------------------------------------------------------------------
		return DatabaseHelper.getDBHelper(context).tamannoListaModelo(generoCode, familiaCode, categoriaCode, colorCode, masVendido, nuevas, modeloCodigoBusqueda, null);

	}

    //-------------------------------------------------------------------------------------------------------------
    public static List<Modelo> recuperarListaModelo (Context context,
                                                     String generoCode,
                                                     String familiaCode,
                                                     String categoriaCode,
                                                     String colorCode,
                                                     Boolean masVendido,
                                                     Boolean nuevas,
                                                     String modeloCodigoBusqueda,
                                                     Boolean compuestos) {
    //-------------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaModelo(context, generoCode, familiaCode, categoriaCode, colorCode, masVendido, nuevas, modeloCodigoBusqueda, null, compuestos);
    }

    //----------------------------------------------------------------------------------------
    public static Long tamannoListaModeloPorFiltro (Context context, String criterioFiltro) {
    //----------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).tamannoListaModelo(null, null, null, null, null, null, null, criterioFiltro);
    }

    //-------------------------------------------------------------------------------------------------------------------
    public static List<Modelo> recuperarListaModeloPorFiltro (Context context, String criterioFiltro, boolean compuestos, String languageCode, String countryCode, Boolean verNombreConMarca) {
    //-------------------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaModelo(context, null, null, null, null, compuestos, null, null, criterioFiltro, verNombreConMarca);
    }

	//-------------------------------------------------------------------------------------------------------------
    public static Modelo recuperarModelo (Context context, String code) {
    //-------------------------------------------------------------------------------------------------------------
		return DatabaseHelper.getDBHelper(context).recuperarModelo(code);
	}

    //--------------------------------------------------------------------------------
	public static Foto recuperarImagenMiniModeloDetalle (Context context, Modelo modelo, String colorCode, Boolean isForChildren, Boolean isOutlet) {
	//--------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarImagenModeloDetalle(modelo, colorCode, isForChildren, false, isOutlet);
	}

    //--------------------------------------------------------------------------------------------------
	public static ArrayList<Foto> recuperarListaImagenModelo (Context context, String modeloCode, String colorCode, Boolean isOutlet, Boolean uncatalog) {
	//--------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarListaImagenModelo(modeloCode, colorCode, isOutlet, uncatalog);
	}

	//-----------------------------------------------------------------------------------------------------------
	public static List<Color> recuperarListaColorModelo (Context context, String modeloCode, Boolean isOutlet) {
	//-----------------------------------------------------------------------------------------------------------
		return DatabaseHelper.getDBHelper(context).recuperarListaColorModelo(modeloCode, isOutlet);
	}

	//-------------------------------------------------------------------------------------------------------------------
	public static ArrayList<Talla> recuperarTallas (Context context, Modelo packBoxProducto, String colorCode, int grande) {
	//-------------------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarTallas(packBoxProducto, colorCode, grande);
	}

    //-------------------------------------------------------------------------------------------------------------------
    public static Ayuda recuperarAyuda (Context context, String languageCode) {
    //-------------------------------------------------------------------------------------------------------------------
        return DatabaseHelper.getDBHelper(context).recuperarAyuda(languageCode);
    }

}
