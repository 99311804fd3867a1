/*
 * Keeps the catalogue in a local SQLite database: one shared helper opens it, creates the
 * catalogue tables, reloads them all from a zipped SQL script, and answers read queries by turning
 * rows into DTOs. recargarCatalogo runs the reload in one transaction: it empties every catalogue
 * table and its autoincrement counter, reads the first zip entry line by line, checks a language
 * start tag and an end tag, and runs each data line under the most recent INSERT header. The
 * transaction is committed only when the run had no error and was not cancelled. On the read side,
 * private generarStmt* builders assemble SQL from optional filters and are shared by the tamanno*
 * count methods and the recuperarLista* list methods, so a count and its list see the same filter.
 * Every method uses the single connection held in bd, and most read methods catch exceptions and
 * return an empty list, null or a default.
 */
package eu.telnolio.mcommerce.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.telnolio.mcommerce.dto.Ayuda;
import eu.telnolio.mcommerce.dto.Categoria;
import eu.telnolio.mcommerce.dto.Color;
import eu.telnolio.mcommerce.dto.Familia;
import eu.telnolio.mcommerce.dto.Foto;
import eu.telnolio.mcommerce.dto.Genero;
import eu.telnolio.mcommerce.dto.Icono;
import eu.telnolio.mcommerce.dto.Modelo;
import eu.telnolio.mcommerce.dto.ModeloContenido;
import eu.telnolio.mcommerce.dto.Producto;
import eu.telnolio.mcommerce.dto.Talla;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.ws.DescargaWSTaskCatalogo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Extends SQLiteOpenHelper so the framework calls onCreate the first time the file is opened at
 * DATABASE_VERSION. Both constructors are private, so callers obtain the instance only through
 * getDBHelper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database file name passed to the superclass; a different name would make the app open a
     * separate, empty database file.
     */
    protected static final String DATABASE_NAME = "mcroly.db";

    /**
     * Tag passed with SQL and transaction failures; regLogE does not use its tag argument, so only
     * the message reaches the task.
     */
    private static final String LOGTAG = "DB";

    /**
     * onUpgrade is empty, so raising this number alone would not change any table; older layouts
     * are detected and replaced by existeEstructuraCatalogoAntigua and
     * borrarEstructuraCatalogoAntigua instead.
     */
    protected static final int DATABASE_VERSION = 1;

    /**
     * The first line of the catalogue script must start with this prefix, followed by the
     * requested language and "#"; for idioma "xx-XX" the line must begin "#INICIO.xx-XX#".
     */
    public static final String TAG_INICIO = "#INICIO.";
    /**
     * A line starting with this character is a row of values for the INSERT header currently in
     * force.
     */
    public static final String TAG_INICIO_DATOS = "(";
    /**
     * A line starting with this word becomes the header that is prefixed to every following data
     * line.
     */
    public static final String TAG_INICIO_INSERT = "INSERT";
    /**
     * Marks the end of the script; reading stops here and any later lines are not read.
     */
    public static final String TAG_FIN = "#FIN#";
    /**
     * A data line may end with this separator (more rows follow) or with the one below (last row);
     * either is stripped before the statement is run, because each line is executed as a
     * single-row INSERT.
     */
    public static final String TAG_FIN_DATOS_INTERMEDIO = ",";
    public static final String TAG_FIN_DATOS_FINAL = ";";
    /**
     * Tag passed with format errors found while reading the script file.
     */
    public static final String LOGTAGREC = "DBURL";

    /**
     * Created lazily by getDBHelper under the class lock and reused afterwards.
     */
    private static DatabaseHelper dbH = null; // singleton

    /**
     * The connection used by every query and by the reload transaction; abrirDB replaces it when
     * it has been closed.
     */
    private SQLiteDatabase bd;

    /**
     * Selects a readable or a writable connection; getDBHelper only reaches the one-argument
     * constructor, which passes false, so the shared instance is writable.
     */
    private boolean soloLectura = false;

    /** Constructor */
    private DatabaseHelper(Context context) {
        // Delegates with soloLectura false, so the connection is writable.
        this(context, false);
    }

    /** Constructor */
    private DatabaseHelper(Context context, boolean soloLectura) {
        // The superclass only records the name and version; the file is opened by the
        // getReadable/getWritableDatabase call below, which runs onCreate when the file is new.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.soloLectura = soloLectura;
        // Opening here means the first getDBHelper call does disk I/O and, on a fresh install,
        // creates the whole schema before it returns.
        if (this.soloLectura)
            bd = getReadableDatabase();
        else
            bd = getWritableDatabase();
    }

    /** Recuperar la instancia de la BD */
    public static synchronized DatabaseHelper getDBHelper(Context context) {
        // The context is used only on the first call; later calls ignore it and just reopen the
        // connection if needed. The method is synchronized so two threads cannot each build an
        // instance.
        if (dbH == null)
            dbH = new DatabaseHelper(context);
        else
            dbH.abrirDB();

        return dbH;
    }// getDBHelper

    /** Comprobación de apertura */
    public void abrirDB() {
        // A live connection is kept as it is; only a null or closed one is replaced, using the
        // same read-only choice as the constructor.
        if ((bd == null) || (!bd.isOpen())) {
            if (this.soloLectura)
                bd = getReadableDatabase();
            else
                bd = getWritableDatabase();
        }//if
    }//abrirDB

    /** Cerrar la BD asociada */
    public void cerrarDB() {
    } // cerrarDB

    /**
     * The framework calls this while the constructor is still inside getWritableDatabase, before
     * bd has been assigned, so the schema must be built on the db argument and not on the field.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The same method serves a new install, the reload and the replacement of an old layout,
        // so the schema is defined in one place.
        crearEstructuraCatalogo(db);
    }// onCreate


    /*
        Crea las tablas e índices del catálogo que no existan
     */
    public void crearEstructuraCatalogo(SQLiteDatabase db) {
        // HEXCODE holds a single colour code; when it is empty, COMPHEXCODE holds several codes
        // separated by "/", which recuperarColor splits into the hexcodes list.
        db.execSQL("CREATE TABLE IF NOT EXISTS colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, HEXCODE TEXT, COMPHEXCODE TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS families (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, " +
                "UNITSPACKAGE INTEGER, AMAZONCODE TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS genders (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER)");

        // Model rows are matched by product rows through p.model and by models_info, models_icons
        // and models_relations through CODE; ORDEN sets the order of model lists.
        db.execSQL("CREATE TABLE IF NOT EXISTS s4hana_models (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "IDSAP TEXT, CODE TEXT, FAMILIE TEXT, GENDER TEXT, " +
                "ISFORCHILDREN INTEGER, ISNOVELTY INTEGER, ISPACKCUSTOMIZED INTEGER, PACKFORSTORE TEXT, " +
                "COMPOSITIONBYCOLOR INTEGER, ORDEN INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS models_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, NAME TEXT, DESCRIPTION TEXT, " +
                "COMPOSITION TEXT, OBSERVATION TEXT)");

        db.execSQL("CREATE TABLE IF NOT EXISTS models_relations (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, CODE_REL TEXT)");

        // Product rows carry the outlet and catalogue flags and the pack and box quantities that
        // the filters and recuperarPackBoxProducto read.
        db.execSQL("CREATE TABLE IF NOT EXISTS s4hana_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, MODEL TEXT, SIZE TEXT, COLOR TEXT, " +
                " NAME TEXT,  MEASURES TEXT, ISOUTLET INTEGER, UNCATALOG INTEGER, " +
                " PACK INTEGER, BOX INTEGER,  VOLUMEN INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS sizes (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, ISFORCHILDREN INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS icons (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE INTEGER, URL TEXT, DESCRIPTION TEXT, IMAGEURL_UPD TEXT, WASHICON INTEGER)");

        db.execSQL("CREATE TABLE IF NOT EXISTS models_icons (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "MODELCODE TEXT, ICONCODE INTEGER)");


        // app_help and categorie have no autoincrement _id, so clearing their SQLITE_SEQUENCE
        // entry in the reload finds no row and does nothing.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_help (CODE TEXT, TITTLE TEXT, HELP TEXT)");

        // ID is TEXT here, filled from the script, yet recuperarListaCategoria reads it with
        // getLong and generarStmtCategoria compares the parent id column with a number.
        db.execSQL("CREATE TABLE IF NOT EXISTS categorie (ID TEXT,CODE TEXT,ROLYPARENTID TEXT,DESCRIPTION TEXT ," +
                "NAME TEXT,SEOTITLE TEXT,ROLYCATEGORIESTATE INTEGER,METADESCRIPTION TEXT," +
                "ROLYBRANCHORDER INTEGER,LEVELROLY INTEGER)");

        // The queries use TYPE values 'Image_Product', 'Image_Child' and 'Image_Adult'. The column
        // is named INDX because INDEX is an SQL keyword; the reload rewrites INDEX to INDX in
        // every INSERT header to match.
        db.execSQL("CREATE TABLE IF NOT EXISTS models_images (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "CODE TEXT,COLOR TEXT,TYPE TEXT,TYPEINT INTEGER, INDX INTEGER," +
                "URL TEXT,HD INTEGER,PRINT INTEGER,SMALL INTEGER)");

        // Links a model to a category; generarStmtModelo joins on these two keys when a category
        // filter is given, which this index covers.
        db.execSQL("CREATE TABLE IF NOT EXISTS models_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "KMODELIDSAP TEXT,KCATEGORIEID TEXT,AVAILABLEROLY INTEGER,AVAILABLESTAMINA INTEGER)");

        // INDICES
        db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_models_idx1 ON s4hana_models (CODE, IDSAP, FAMILIE, GENDER)");
        // Each index matches the columns that the joins and filters below use, such as product
        // lookups by model, colour and flags.
        db.execSQL("CREATE INDEX IF NOT EXISTS modelsca_idx1 ON models_categories (KMODELIDSAP, KCATEGORIEID)");
        db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_products_idx1 ON s4hana_products (CODE)");
        db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_products_idx2 ON s4hana_products (CODE, MODEL, COLOR, ISOUTLET, UNCATALOG)");
        db.execSQL("CREATE INDEX IF NOT EXISTS categorie_idx1 ON categorie (CODE, ROLYPARENTID)");
        db.execSQL("CREATE INDEX IF NOT EXISTS colors_idx1 ON colors (CODE, HEXCODE, COMPHEXCODE)");
    }


    /**
     * The previous layout is recognised by its 'collections' table. The query runs on bd, so the
     * helper must already be built.
     */
    public boolean existeEstructuraCatalogoAntigua() {
        //para saber si es una version anterior a esta, miro si existe la tabla collections
        Cursor c = bd.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = 'collections'", null);
        boolean existeTabla = false;
        if (c.moveToNext()) {
            existeTabla = true;
        }
        c.close();
        return existeTabla;
    }

    /**
     * icons exists in both layouts, so it is dropped as well; otherwise CREATE TABLE IF NOT EXISTS
     * in the next call would keep the old table without the current columns, such as WASHICON.
     */
    public void borrarEstructuraCatalogoAntigua() {
        //borro las tablas que ya no uso
        bd.execSQL("DROP TABLE IF EXISTS collections");
        bd.execSQL("DROP TABLE IF EXISTS models");
        bd.execSQL("DROP TABLE IF EXISTS models_collections");
        bd.execSQL("DROP TABLE IF EXISTS models_contents");
        bd.execSQL("DROP TABLE IF EXISTS products");
        bd.execSQL("DROP TABLE IF EXISTS pricelists");
        bd.execSQL("DROP INDEX IF EXISTS models_idx1");
        bd.execSQL("DROP INDEX IF EXISTS modelsc_idx1");
        bd.execSQL("DROP INDEX IF EXISTS products_idx1");
        bd.execSQL("DROP INDEX IF EXISTS products_idx2");
        bd.execSQL("DROP TABLE IF EXISTS icons");
        // Recreated on bd, so the tables are rebuilt right after the drops in the current layout.
        crearEstructuraCatalogo(bd);
    }

    /**
     * The current layout is recognised by models_categories, one of the tables the old layout does
     * not create.
     */
    public boolean yaExisteEstructuraCatalogo() {
        //para saber si ya existe la estructura actual, miro si existe la tabla models_categories
        Cursor c = bd.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = 'models_categories'", null);
        boolean existeTabla = false;
        if (c.moveToNext()) {
            existeTabla = true;
        }
        c.close();
        return existeTabla;
    }

    /**
     * The catalogue counts as loaded only if the current tables exist and categorie has at least
     * one row. The structure is checked first so the count never runs against a missing table.
     */
    public boolean yaExisteCatalogo() {
        boolean existe = false;

        if (yaExisteEstructuraCatalogo()) {
            Cursor c = bd.rawQuery("SELECT count(*) FROM categorie", null);
            if (c.moveToNext()) {
                if (c.getLong(0) > 0) {
                    existe = true;
                }
            }
            c.close();
        }//if

        return existe;
    }

    /**
     * Empty: with DATABASE_VERSION at 1 the framework never calls this, and layout changes go
     * through the old-layout check instead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }//onUpgrade

    /** Registrar un mensaje de error en la tarea */
    public void regLogE(String tag, String mensaje, DescargaWSTaskCatalogo tarea) {
        tarea.addUltimoTextoError(mensaje);
    }//regLogE


    /**
     * Returns null on success, or "ERROR:CANCEL", "ERROR:FILE" (format problems) or "ERROR:TX"
     * (exceptions). When inN is non-null the script is read from that stream and urlcatalog is not
     * used. The previous catalogue is replaced only when the whole file is loaded.
     */
    public String recargarCatalogo(String urlcatalog, DescargaWSTaskCatalogo tarea, String idioma, InputStream inN) {
        HttpsURLConnection urlConnection = null;
        InputStream inBI = null;
        ZipInputStream zipI = null;
        boolean error = false;

        // Listado de tablas del catálogo
        final String[] nombresTabla = {"colors", "families", "genders", "models_info", "models_relations",
                "sizes", "icons", "models_icons",
                "app_help", "categorie", "models_images", "models_categories", "s4hana_models", "s4hana_products"};

        // Cabecera del INSERT en curso
        String cabecera = null;
        BufferedReader br = null;
        try {
            // Comenzar una transacción
            this.bd.beginTransaction();

            // Creating missing tables inside the transaction lets the following DELETEs succeed on
            // a database that lacks them.
            if(!yaExisteEstructuraCatalogo())
                crearEstructuraCatalogo(this.bd);

            // Returning here still runs finally, which ends the transaction without commit.
            if (tarea.isCancelled()) return "ERROR:CANCEL";

            // Borrado de las tablas del catálogo y de sus secuencias
            for (int i = 0; i < nombresTabla.length; i++) {
                String sql = "DELETE FROM " + nombresTabla[i];
                this.bd.compileStatement(sql).execute();

                // SQLITE_SEQUENCE stores each AUTOINCREMENT counter; removing the table's row
                // makes new _id values start again at 1. upper() on both sides makes the name
                // match case-insensitive.
                String sqlSecuencia = "DELETE FROM SQLITE_SEQUENCE WHERE upper(NAME) = upper('" + nombresTabla[i] + "')";
                this.bd.compileStatement(sqlSecuencia).execute();

                if (tarea.isCancelled()) return "ERROR:CANCEL";
            }//for


            // Downloads the archive only when no stream was supplied.
            if (inN == null) {
                URL url = new URL(urlcatalog);
                urlConnection = (HttpsURLConnection) url.openConnection();

                // Contexto TLS con los gestores de confianza por defecto
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                // Both connect and each read time out after 1000 ms; a timeout throws, which ends
                // in the outer catch and "ERROR:TX".
                urlConnection.setReadTimeout(1000);
                urlConnection.setConnectTimeout(1000);
                urlConnection.connect();
                inBI = urlConnection.getInputStream();
            } else {
                // A supplied stream is wrapped in an 8 KB buffer; a downloaded one is used as
                // returned by the connection.
                inBI = new BufferedInputStream(inN, 8192);
            }
            zipI = new ZipInputStream(inBI);

            // Solo se procesa la primera entrada del archivo
            ZipEntry entry = zipI.getNextEntry();
            // Processing goes ahead only for a file entry; the flags below then record whether the
            // tags were found.
            if ((entry != null) && (!entry.isDirectory())) {

                String linea;

                // getSize is -1 when the archive does not record the size, which turns off
                // progress reports through the > 0 check below. A size above Integer.MAX_VALUE
                // makes parseInt throw, which ends in "ERROR:TX".
                int tamTotalEntrada = Integer.parseInt(String.valueOf(entry.getSize()));
                long bytesProcesados = 0;

                // Lines are decoded as UTF-8 directly from the current zip entry, so the reader
                // sees the uncompressed script.
                br = new BufferedReader(
                        new InputStreamReader(zipI, "utf-8"), 8);

                // Progress is reported once every 50 lines instead of on each line.
                int cuantossenten = 0; //Para procesar el porcentaje de carga
                int nlinia = 0; //Número de línea

                boolean bFin = false;
                boolean bInicio = false; // TAG de inicio de archivo encontrado
                long t0 = System.currentTimeMillis();

                while ((!bFin) && ((linea = br.readLine()) != null)) {
                    if (tarea.isCancelled()) {
                        // El cierre de los flujos y el fin de la transacción se hacen en finally
                        return "ERROR:CANCEL";
                    }
                    // Adds characters, without line terminators, and compares them with the
                    // uncompressed byte size, so the percentage is only an estimate.
                    bytesProcesados += linea.length();
                    cuantossenten++;
                    if (cuantossenten >= 50 && tamTotalEntrada > 0) {
                        // Example: 5000 characters read out of an entry of 20000 bytes gives (5000
                        // * 100) / 20000 = 25, sent as "25".
                        tarea.actualizarProgreso(String.valueOf((int) ((bytesProcesados * 100) / tamTotalEntrada)));
                        cuantossenten = 0;
                    }
                    nlinia++;

                    // Before the start tag is seen, only the first line is examined: it either
                    // sets bInicio or ends the loop with an error.
                    if (bInicio) {
                        // Verificar la presencia del tag final de archivo
                        if (linea.startsWith(DatabaseHelper.TAG_FIN)) {
                            // Setting bFin ends the while loop before any further line is read.
                            bFin = true;
                            continue;
                        }

                        // Formato de linea de cabecera del INSERT
                        if (linea.startsWith(DatabaseHelper.TAG_INICIO_INSERT)) {
                            // trim drops trailing spaces, and replace changes every occurrence of
                            // INDEX in the header to match the INDX column. The header is only
                            // stored here; nothing is executed until a data line follows.
                            cabecera = linea.trim().replace("INDEX", "INDX");
                            Log.v("ROLY.Carga BBDD", cabecera + ";" + (System.currentTimeMillis() - t0));
                            continue;
                        }

                        // A non-blank line that is neither a header nor a data line sets the error
                        // flag but does not stop the loop, so every bad line gets its own message
                        // before "ERROR:FILE" is returned. Blank lines are skipped without error.
                        if (!linea.startsWith(TAG_INICIO_DATOS)) {
                            if (linea.trim().length() > 0) {
                                regLogE(LOGTAGREC, "[" + nlinia + "] Línea del archivo no descifrable" + " (" + linea + ")", tarea);
                                error = true;
                            }
                            continue;
                        }

                        // Líneas de datos del INSERT
                        if (cabecera == null) {
                            regLogE(LOGTAGREC, "[" + nlinia + "] Línea de datos sin cabecera INSERT" + " (" + linea + ")", tarea);
                            error = true;
                            continue;
                        }

                        // Cada línea de datos se ejecuta como un INSERT con la cabecera en curso
                        String sentencia = cabecera + " " + linea.trim();

                        // Se quita el separador final (; o ,) de la línea de datos
                        if (sentencia.endsWith(TAG_FIN_DATOS_FINAL) || sentencia.endsWith(TAG_FIN_DATOS_INTERMEDIO))
                            sentencia = sentencia.substring(0, sentencia.length() - 1);

                        // Unlike format errors, an SQL error stops the load: it is logged with its
                        // line number and rethrown to the outer catch, which returns "ERROR:TX"
                        // and lets finally roll back.
                        try {
                            this.bd.execSQL(sentencia);
                        } catch (Exception e) {
                            regLogE(LOGTAG, "Error en ["+ nlinia +"] "  + sentencia, tarea);
                            throw e;
                        }
                    } else {
                        // Comprobar la presencia del tag de inicio
                        if (!linea.startsWith(TAG_INICIO + idioma + "#")) {
                            regLogE(LOGTAGREC, "No encontrado el TAG de inicio de archivo " + TAG_INICIO + "xx-XX#", tarea);
                            if (!linea.startsWith(TAG_INICIO + idioma + "#")) {
                                regLogE(LOGTAGREC, "El idioma especificado (" + linea + ") no concuerda con el pedido (" + idioma + ")", tarea);
                            }
                            // break leaves bFin false, so the missing end tag message below is
                            // also added.
                            error = true;
                            break;
                        }
                        bInicio = true;
                    }//else
                }//while

                // Without the end tag the file is treated as cut short, which also covers an entry
                // that has no lines.
                if (!bFin) {
                    regLogE(LOGTAGREC, "No encontrado el TAG de fin de archivo " + TAG_FIN, tarea);
                    error = true;
                }
            }//if

            // Cancellation is checked again, since the task may have been cancelled after the last
            // line was read.
            if (!tarea.isCancelled()) {
                if (!tarea.isCancelled()) tarea.actualizarProgreso("100");

                // Finalmente, si todo ha sido correcto, aplicar la transacción en la BD
                if (!error) {
                    // This is the only place the transaction is marked successful; the commit
                    // itself happens in endTransaction in finally.
                    if (!tarea.isCancelled()) this.bd.setTransactionSuccessful();
                    else {
                        return "ERROR:CANCEL";
                    }
                } else {
                    return "ERROR:FILE";
                }
            } else {//Cancelado
                return "ERROR:CANCEL";
            }//else CANCELADO


            return null;

        } catch (Exception e) {
            regLogE(LOGTAG, e.getMessage(), tarea);
            return "ERROR:TX";

        } finally {
            // Streams are closed from the outermost reader inward, and close failures are ignored
            // so that endTransaction below always runs.
            try {
                if (br != null) br.close();
                if (zipI != null) {
                    try {
                        zipI.closeEntry();
                    } catch (Exception e) {
                        // Se ignora el fallo al cerrar la entrada
                    }
                    zipI.close();
                }

                if (inBI != null) inBI.close();
            } catch (IOException e) {
            }
            // Commits if setTransactionSuccessful was called, otherwise rolls back; the isOpen
            // check avoids calling it on a closed connection.
            if (bd != null && bd.isOpen()) bd.endTransaction();

        }//FINALLY
    }//recargarCatalogo


    /** RECUPERAR VALOR DE TIPO BOOLEANO */
    private boolean valorboolean(Cursor cursor, int indice) {
        if (cursor.isNull(indice)) {
            return false;
        } else {
            return (cursor.getInt(indice) == 1);
        }
    }

    /** RECUPERAR VALOR DE TIPO BOOLEANO */
    private Boolean valorBoolean(Cursor cursor, int indice) {
        if (cursor.isNull(indice)) {
            return null;
        } else {
            return (cursor.getInt(indice) == 1);
        }
    }

    /** RECUPERAR VALOR DE TIPO ENTERO */
    private Integer valorInteger(Cursor cursor, int indice) {
        if (cursor.isNull(indice)) {
            return null;
        } else {
            return cursor.getInt(indice);
        }
    }


    /**
     * Produces the 1/0 form that the INTEGER flag columns store.
     */
    private int convertirBooleanEnIntBD(boolean bool) {
        return (bool) ? 1 : 0;
    }

    /**
     * Lists only colours with a non-empty HEXCODE, ordered by ORDEN, with one hex code each;
     * colours that only have COMPHEXCODE are left out. An exception returns the colours read so
     * far.
     */
    public List<Color> recuperarListaColor() {
        List<Color> lista = new ArrayList<Color>();
        try {
            StringBuffer SQL = new StringBuffer()
                    .append("select _id, ")
                    .append("CODE, ")
                    .append("DESCRIPTION, ")
                    .append("ORDEN, ")
                    .append("HEXCODE from colors c where hexcode is not null and hexcode <> '' order by orden ");

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Color item = new Color();
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setDescription(cursor.getString(2));
                item.setOrden(valorInteger(cursor, 3));
                item.hexcodes.add(cursor.getString(4));
                lista.add(item);
            }
        } catch (Exception e) {
        }
        return lista;

    }


    //popula los hexcodes; si no hay hexcode usa el comphexcode separado por '/'
    public void recuperarColor(Foto item, String hexC, String comphexC) {
        if (UtilApp.stringNoNula(hexC)) {
            item.hexcodes.add(hexC);
        } else if (comphexC != null) {// tiene uno compuesto
            int posI = 0;
            int p = 0;
            do {
                p = comphexC.indexOf("/", posI);
                if (p > 0) {
                    item.hexcodes.add(comphexC.substring(posI, p));
                    posI = p + 1;
                } else {
                    item.hexcodes.add(comphexC.substring(posI));
                }//else
            } while (p > 0);//while
        }//else
    }//recuperarColor

    //popula los hexcodes; si no hay hexcode usa el comphexcode separado por '/', descartando los vacíos
    public void recuperarColor(Color item, String hexC, String comphexC) {
        if (UtilApp.stringNoNula(hexC)) {
            item.hexcodes.add(hexC);
        } else {// tiene uno compuesto
            int posI = 0;
            int p = 0;
            String hex = "";
            do {
                p = comphexC.indexOf("/", posI);
                if (p > 0) {
                    hex = comphexC.substring(posI, p);
                    posI = p + 1;
                } else {
                    hex = comphexC.substring(posI);
                }//else
                if (hex.length() > 1) {
                    item.hexcodes.add(hex);
                } else {
                    Log.v("ROLY.DatabaseHelper", "color compuesto vacio" + hex);
                }
            } while (p > 0);//while
        }//else
    }//recuperarColor


    /** Recuperar el modelo con los datos finales */
    public Modelo recuperarModelo(String codigoModelo) {
        Modelo modelo = null;
        try {
            StringBuffer sql = new StringBuffer()
                    .append("select m._id, ")
                    .append("m.CODE,")
                    .append("m.IDSAP, ")
                    .append("m.FAMILIE, ")
                    .append("m.GENDER, ")
                    .append("mi.name, ")
                    .append("mi.description, ")
                    .append("mi.composition, ")
                    .append("mi.observation, ")
                    .append("m.ISFORCHILDREN, ")
                    .append("m.ISNOVELTY ")
                    .append("from s4hana_models m left join models_info mi on m.code = mi.code ")
                    .append("where m.IDSAP = ? ");

            Cursor c = bd.rawQuery(sql.toString(), new String[]{codigoModelo});
            if (c.moveToNext()) {
                Modelo item = new Modelo();
                item.setId(c.getLong(0));
                item.setCode(c.getString(1));
                item.setIDSAP(c.getString(2));
                item.setFamilie(c.getString(3));
                item.setGender(c.getString(4));
                item.setName(c.getString(5));
                item.setDescription(c.getString(6));
                item.setComposition(c.getString(7));
                item.setObservation(c.getString(8));
                item.setIsforchildren(valorboolean(c, 9));
                item.setIsnovelty(valorboolean(c, 10));
                modelo = item;
            }

        } catch (Exception e) {
        }
        return modelo;
    }// recuperarModelo


    /**
     * washIcon is an int, so appending it to the SQL is limited to a number; the model code is
     * bound as a parameter. Only icons with a non-empty URL that are linked to the model through
     * models_icons are returned, ordered by icon code.
     */
    public ArrayList<Icono> recuperarListaIconoPorModelo(String modelCode, int washIcon) {
        ArrayList<Icono> lista = new ArrayList<Icono>();
        try {
            StringBuffer sql = new StringBuffer()
                    .append("select ic._id, ic.CODE, ic.DESCRIPTION, ic.URL, ic.washicon from icons ic, models_icons im where ")
                    .append("ic.url is not null and ic.url <> '' ")
                    .append("and im.iconcode = ic.code and im.modelcode = ?")
                    .append(" and ic.washicon = ")
                    .append(washIcon).append(" order by ic.CODE ");
            Log.v("ROLY.DatabaseHelper", "Iconos " + sql.toString());
            Cursor cursor = bd.rawQuery(sql.toString(), new String[]{modelCode});
            while (cursor.moveToNext()) {
                Icono item = new Icono();
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setDescription(cursor.getString(2));
                item.setUrl(cursor.getString(3));
                item.setWashIcon(cursor.getInt(4));
                lista.add(item);
            }
        } catch (Exception e) {
            Log.v("ROLY.DatabaseHelper", "Iconos " + e.toString());
        }
        return lista;
    }//recuperarListaIconoPorModelo


    /**
     * Each gender also loads its image through the given context while rows are read; an exception
     * returns the genders read so far.
     */
    public List<Genero> recuperarListaGenero(Context ctx) {
        List<Genero> lista = new ArrayList<Genero>();
        try {
            StringBuffer SQL = new StringBuffer()
                    .append("select _id, ")
                    .append("CODE, ")
                    .append("DESCRIPTION, ")
                    .append("ORDEN ")
                    .append("from genders g order by orden ");

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Genero gen = new Genero();
                gen.setId(cursor.getLong(0));
                gen.setCode(cursor.getString(1));
                gen.setDescription(cursor.getString(2));
                gen.setOrden(valorInteger(cursor, 3));
                gen.recuperarImagenGenero(ctx);
                lista.add(gen);
            }
        } catch (Exception e) {
        }
        return lista;
    }


    /**
     * Builds the family query for both the count and the list, so both apply the same gender
     * filter. A family is listed only if at least one model refers to it, and the gender condition
     * is written inside that EXISTS so it constrains the models, not the families.
     */
    private String generarStmtFamiliaPorGenero(boolean contar,
                                               String codigoGenero) {

        StringBuffer sql = new StringBuffer();

        if (contar){
            sql.append("select count(*) ");
        } else {
            sql.append("select f._id, ")
                    .append("f.CODE, ")
                    .append("f.DESCRIPTION, ")
                    .append("f.ORDEN, ")
                    .append("f.UNITSPACKAGE, ")
                    .append("f.AMAZONCODE ");
        }

        sql.append("from families f where exists (select distinct 1 from s4hana_models m ")
                .append("where f.code = m.familie ")
                .append("and f.description not like \"\"");

        // Special values: "FORCHILDREN" and "NOVELTY" filter on the model flags, "HO" also
        // includes the "UN" gender code, and any other code is escaped with sqlEscapeString and
        // compared exactly. A null or empty code applies no gender filter.
        if ((codigoGenero != null) && (codigoGenero.length() > 0)) {
            if (sql.length() > 0)
                sql.append("and ");

            if ("FORCHILDREN".equals(codigoGenero)) {
                sql.append("m.ISFORCHILDREN = 1 ");
            } else {
                if ("NOVELTY".equals(codigoGenero)) {
                    sql.append("m.ISNOVELTY = 1 ");
                } else {
					/* SUMAR AL GENERO HO MODELOS Neutros */
                    if (codigoGenero.equals("HO")) {
                        sql.append("m.gender in ('")
                                .append("HO").append("', '")
                                .append("UN").append("')");
                    } else {
                        sql.append("m.gender = ")
                                .append(DatabaseUtils.sqlEscapeString(codigoGenero)).append(" ");
                    }//else
                }//else
            }//else
        }//if

        // Closes the EXISTS subquery opened above, after the optional gender condition.
        sql.append(") ");

        // por descripcion
        sql.append("order by f.DESCRIPTION ");

        return sql.toString();
    }


    /**
     * Returns null instead of a count when the query fails or returns no row.
     */
    public Long tamannoListaFamiliaPorGenero(String codigoGenero) {
        Long salida = null;

        try {
            String SQL = generarStmtFamiliaPorGenero(true, codigoGenero);
            Cursor c = bd.rawQuery(SQL, null);
            if (c.moveToNext()) {
                salida = c.getLong(0);
            }
        } catch (Exception e) {
        }

        return salida;
    }




    /**
     * Returns the families in description order; an exception returns those read so far.
     */
    public List<Familia> recuperarListaFamiliaPorGenero(String codigoGenero) {

        List<Familia> lista = new ArrayList<Familia>();
        try {
            StringBuffer SQL = new StringBuffer(generarStmtFamiliaPorGenero(false, codigoGenero));

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Familia item = new Familia();
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setDescription(cursor.getString(2));
                item.setOrden(valorInteger(cursor, 3));
                item.setUnitspackage(valorInteger(cursor, 4));
                item.setAmazoncode(cursor.getString(5));
                lista.add(item);
            }
        } catch (Exception e) {
        }

        return lista;
    }


    /**
     * Builds the model query for both the count and the list. Product-level filters (outlet,
     * catalogue flag, colour) are combined in one EXISTS over products, so one product must match
     * all of them at once. A category filter also opens that EXISTS, so even alone it requires the
     * model to have at least one product.
     */
    private String generarStmtModelo(boolean contar, String collection, String codigoGenero, String codigoColor, String categoriaId, Boolean isOutlet, Boolean uncatalog, String relationCode, String buscar) {
        StringBuffer sql;
        // Condiciones de selección de la lista de modelos
        StringBuffer sqlCondiciones = new StringBuffer();
        // Se comprueba que existan productos que cumplan los filtros
        int conProductos = 0;
        if (isOutlet != null) {
            conProductos++;
        }

        if (uncatalog != null) {
            conProductos++;
        }

        if ((codigoColor != null) && (codigoColor.length() > 0)) {
            conProductos++;
        }

        if ((categoriaId != null) && (categoriaId.length() > 0)) {
            conProductos++;
        }

        // Example: isOutlet true, colour "C1" and gender "NOVELTY" give "exists (select distinct 1
        // from s4hana_models p where m.IDSAP = p.model and p.isoutlet = 1 and p.color = 'C1' ) and
        // m.ISNOVELTY = 1"; the opener makes sqlCondiciones non-empty, so each product condition
        // is joined with "and".
        if (conProductos > 0) {
            sqlCondiciones.append("exists (select distinct 1 from s4hana_products p where m.IDSAP = p.model ");
        }
        if (isOutlet != null) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.isoutlet = ");

            sqlCondiciones.append((isOutlet) ? "1" : "0").append(" ");
        }

        if (uncatalog != null) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.uncatalog = ");

            sqlCondiciones.append((uncatalog) ? "1" : "0").append(" ");
        }

        if ((codigoColor != null) && (codigoColor.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.color = ");

            sqlCondiciones.append(DatabaseUtils.sqlEscapeString(codigoColor)).append(" ");
        }

        // fin producto
        if (conProductos > 0) {
            sqlCondiciones.append(") ");
        }


        // Model-level conditions follow the closed EXISTS and are joined with "and", in the order
        // family, gender, search text and relation.
        if ((collection != null) && (collection.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("m.familie = ")
                    .append(DatabaseUtils.sqlEscapeString(collection)).append(" ");
        }

        if ((codigoGenero != null) && (codigoGenero.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");

            if ("FORCHILDREN".equals(codigoGenero)) {
                sqlCondiciones.append("m.ISFORCHILDREN = 1 ");
            } else {
                if ("NOVELTY".equals(codigoGenero)) {
                    sqlCondiciones.append("m.ISNOVELTY = 1 ");
                } else {
					/* SUMAR AL GENERO HO MODELOS Neutros */
                    if (codigoGenero.equals("HO")) {
                        sqlCondiciones.append("m.gender in ('HO', 'UN')");
                    } else {
                        sqlCondiciones.append("m.gender = ")
                                .append(DatabaseUtils.sqlEscapeString(codigoGenero)).append(" ");
                    }//else
                }//else
            }//else
        }//if

        // The search text is trimmed, single quotes are doubled, and the result is matched as a
        // substring of the model code, the model name, the family description or the gender
        // description, which relies on the mi, f and g aliases joined below.
        if ((buscar != null) && (buscar.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            // Se escapan las comillas del texto de búsqueda
            String texto = buscar.trim().replace("'", "''");
            sqlCondiciones.append("(m.CODE like '%").append(texto).append("%' ");
            sqlCondiciones.append("or ");
            sqlCondiciones.append("mi.NAME like '%").append(texto).append("%' ");
            sqlCondiciones.append("or ");
            sqlCondiciones.append("f.DESCRIPTION like '%").append(texto).append("%' ");
            sqlCondiciones.append("or ");
            sqlCondiciones.append("g.DESCRIPTION like '%").append(texto).append("%') ");
        }//if

        // Keeps models that models_relations links as targets (code_rel) of the given source code.
        if ((relationCode != null) && (relationCode.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");

            sqlCondiciones.append("exists (select distinct 1 from models_relations mr ")
                    .append("where mr.code_rel = m.code and mr.code = ").append(DatabaseUtils.sqlEscapeString(relationCode)).append(") ");
        }//if

        sql = new StringBuffer();

        if (contar){
            sql.append("select count(*) ");
        } else {
            sql.append("select m._id, ")
                    .append("m.CODE, ")
                    .append("m.IDSAP, ")
                    .append("m.FAMILIE, ")
                    .append("ifnull(f.DESCRIPTION,''),  ")
                    .append("m.GENDER, ")
                    .append("ifnull(g.DESCRIPTION,''), ")
                    .append("mi.name, ")
                    .append("mi.description, ")
                    .append("mi.composition, ")
                    .append("mi.observation, ")
                    .append("m.ISFORCHILDREN, ")
                    .append("m.ISNOVELTY ");
        }

        // The inner join drops models without a models_info row, unlike recuperarModelo. Families
        // and genders are left-joined, and ifnull turns a missing description into an empty
        // string.
        sql.append("from s4hana_models m inner join models_info mi on m.code = mi.code ")
                .append("left join families f on m.FAMILIE = f.CODE ")
                .append("left join genders g on m.GENDER = g.CODE ");

        // This join adds no trailing space, which is why the WHERE clause below starts with a
        // space.
        if ((categoriaId != null) && (categoriaId.length() > 0)) {
            sql.append("inner join models_categories mc on mc.KMODELIDSAP =  m.IDSAP and mc.KCATEGORIEID = ")
                    .append(DatabaseUtils.sqlEscapeString(categoriaId));
        }//if

        // Condiciones de filtrado
        if (sqlCondiciones.length() > 0) {
            sql.append(" where ");
            sql.append(sqlCondiciones);
        }

        // por orden de modelo
        sql.append("order by m.orden ");

        Log.v("ROLY.DatabaseHelper", "ROLY." + "generarStmtModelo " + sql.toString());
        return sql.toString();
    }


    /** Recuperar el número de modelos de la lista */
    public Long tamannoListaModelo(String collection, String gender, String colorCode, String categoriaId, Boolean isOutlet, Boolean uncatalog, String relationCode, String buscar) {
        Long salida = null;

        try {
            String SQL = generarStmtModelo(true, collection, gender, colorCode, categoriaId, isOutlet, uncatalog, relationCode, buscar);
            Cursor c = bd.rawQuery(SQL, null);
            if (c.moveToNext())
                salida = c.getLong(0);

        } catch (Exception e) {
        }

        return salida;
    }//tamannoListaModelo



    /**
     * Each model row also gets the isOutlet argument. When cargarColores is true, its colours are
     * loaded with one more query per model. cargarColores must be non-null: unboxing null throws
     * inside the try and returns the models collected so far.
     */
    public List<Modelo> recuperarListaModelo(Context ctx, String collection,
                                             String gender,
                                             String colorCode, String categoriaId, Boolean isOutlet, Boolean uncatalog, String relationCode, String buscar, Boolean cargarColores) {
        List<Modelo> lista = new ArrayList<Modelo>();

        try {

            StringBuffer SQL = new StringBuffer(
                    generarStmtModelo(false, collection, gender, colorCode, categoriaId, isOutlet, uncatalog, relationCode, buscar));

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Modelo item = new Modelo(ctx);
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setIDSAP(cursor.getString(2));
                item.setFamilie(cursor.getString(3));
                item.setFamilieDescription(cursor.getString(4));
                item.setGender(cursor.getString(5));
                item.setGenderDescription(cursor.getString(6));
                item.setName(cursor.getString(7));
                item.setDescription(cursor.getString(8));
                item.setComposition(cursor.getString(9));
                item.setObservation(cursor.getString(10));
                item.setIsforchildren(valorboolean(cursor, 11));
                item.setIsnovelty(valorboolean(cursor, 12));
                item.setIsOutlet(isOutlet);
                if(cargarColores){
                    item.colores = AccesoDB.recuperarListaColorModelo(ctx, item.getIDSAP(), item.getIsOutlet());
                    Log.v("ROLY.DatabaseHelper", "Color " + item.colores.size());
                }
                // The value returned by prepararFiltros is what is stored in the list.
                lista.add(item.prepararFiltros(item));
            }//while
            cursor.close();
        } catch (Exception e) {
        }
        return lista;
    }//recuperarListaModelo

    /**
     * Returns the distinct colours of the model's products for the given outlet flag, limited to
     * colours that have either a hex code or a composite code. Grouping removes the repeats that
     * come from one colour in several sizes. isOutlet must be non-null, because it is unboxed when
     * the condition is built.
     */
    public List<Color> recuperarListaColorModelo(String codeModelo, Boolean isOutlet) {

        List<Color> lista = new ArrayList<Color>();
        try {
            StringBuffer SQL = new StringBuffer()
                    .append("select  ")
                    .append("c._id, c.CODE, c.DESCRIPTION, c.ORDEN, c.HEXCODE, c.COMPHEXCODE from s4hana_models m "
                            + " inner join  s4hana_products p  "
                            + "on m.IDSAP = p.model "
                            + "inner join colors c on c.code = p.color and   (hexcode is not null and hexcode <> '' "
                            + " or  c.comphexcode is not null and c.comphexcode <> '')");

            // Condiciones de selección de la lista...
            StringBuffer sqlCondiciones = new StringBuffer();
            sqlCondiciones.append("where m.IDSAP = ? ")
                    .append("and p.isoutlet = ").append((isOutlet) ? "1" : "0").append(" ");

            if (sqlCondiciones.length() > 0) {
                SQL.append(sqlCondiciones);
            }
            // Agrupado para no traer colores repetidos
            SQL.append("group by c._id, c.CODE, c.DESCRIPTION, c.ORDEN, c.HEXCODE order by c.orden ");

            Log.v("ROLY.DatabaseHelper", "recuperar color modelo  " + SQL.toString());
            Cursor cursor = bd.rawQuery(SQL.toString(), new String[]{codeModelo});
            while (cursor.moveToNext()) {
                Color item = new Color();
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setDescription(cursor.getString(2));
                item.setOrden(valorInteger(cursor, 3));
                recuperarColor(item, cursor.getString(4), cursor.getString(5));
                lista.add(item);
            }
        } catch (Exception e) {
        }
        return lista;
    }//recuperarListaColorModelo


    /**
     * Finds a product image for the model, limited to one colour when selectedColor is non-empty,
     * and returns the first row with a non-null URL, or null when there is none. There is no try
     * block, so a query error reaches the caller.
     */
    private Foto recuperarImagenProducto(boolean agrupar, boolean contar, String codigoModelo, String collection, String gender,
                              String selectedColor, Boolean isOutlet, Boolean uncatalog, String buscar) {
        StringBuffer sqlCampos = new StringBuffer("select m.CODE, m.IDSAP, mi.URL , mi.type ");

        sqlCampos.append("from s4hana_models m  inner join models_images mi on mi.CODE = m.IDSAP and TYPE = 'Image_Product' ")
                .append("where m.IDSAP = ? ")
                .append(UtilApp.stringNoNula(selectedColor) ? "and mi.color = ? " : "")
                .append("group by m.CODE order by 1");

        Log.v("ROLY.DatabaseHelper", "recuperarImagenProducto  codeModelo " + codigoModelo + " " + sqlCampos.toString());
        // The argument array must match the placeholders: two values when a colour is given, one
        // otherwise.
        Cursor c = bd.rawQuery(sqlCampos.toString(), UtilApp.stringNoNula(selectedColor) ? new String[]{String.valueOf(codigoModelo), selectedColor} : new String[]{String.valueOf(codigoModelo)});
        Foto item = new Foto();
        while (c.moveToNext()) {
            item.setCode(c.getString(0));
            item.setIDSAP((c.getString(1)));
            item.setImageurl((c.getString(2)));
            item.setType("Image_Product");
            //Si la imagen recuperada es nula, sigo buscando en orden
            if(item.getImageurl() != null)
                break;
        }//while
        c.close();
        return item.getImageurl() != null ? item : null;
    }


    /**
     * Builds the product query. The inner join on models_images by model, colour and type
     * 'Image_Product' leaves out products that have no product image for their colour.
     */
    private String generarStmtProducto(boolean contar, boolean agrupar, String codigoModelo, String collection, String gender,
                                       String selectedColor, Boolean isOutlet, Boolean uncatalog, String buscar) {
        // Condiciones de selección de la lista de productos
        StringBuffer sqlCondiciones = new StringBuffer();

        if ((codigoModelo != null) && (codigoModelo.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.model = ");

            sqlCondiciones.append(DatabaseUtils.sqlEscapeString(codigoModelo)).append(" ");
        }

        if (isOutlet != null) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.isoutlet = ");

            sqlCondiciones.append((isOutlet) ? "1" : "0").append(" ");
        }

        if (uncatalog != null) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.uncatalog = ");

            sqlCondiciones.append((uncatalog) ? "1" : "0").append(" ");
        }


        if ((selectedColor != null) && (selectedColor.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.color = ");

            sqlCondiciones.append(DatabaseUtils.sqlEscapeString(selectedColor)).append(" ");
        }


        boolean existeFamilia = (collection != null) && (collection.length() > 0);
        boolean existeGenero = (gender != null) && (gender.length() > 0);

        // Family and gender are model attributes, so they are checked in one EXISTS over models.
        // Here gender is compared exactly: unlike the model and family builders, "HO" does not
        // also match "UN".
        if (existeFamilia || existeGenero) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");

            sqlCondiciones.append("exists (select distinct 1 from s4hana_models m ");

            sqlCondiciones.append("where p.model = m.IDSAP ");

            if (existeFamilia) {
                sqlCondiciones.append("and m.familie = ")
                        .append(DatabaseUtils.sqlEscapeString(collection)).append(" ");
            }//if

            if (existeGenero) {
                if (sqlCondiciones.length() > 0)
                    sqlCondiciones.append("and ");

                if ("FORCHILDREN".equals(gender)) {
                    sqlCondiciones.append("m.ISFORCHILDREN = 1 ");
                } else {
                    if ("NOVELTY".equals(gender)) {
                        sqlCondiciones.append("m.ISNOVELTY = 1 ");
                    } else {
                        sqlCondiciones.append("m.gender = ").append(DatabaseUtils.sqlEscapeString(gender)).append(" ");
                    }//else
                }//else
            }//if

            sqlCondiciones.append(") ");
        }//if

        // Unlike generarStmtModelo the search text is not trimmed; quotes are doubled, and it is
        // matched against the product code and name.
        if ((buscar != null) && (buscar.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            // Se escapan las comillas del texto de búsqueda
            String texto = buscar.replace("'", "''");
            sqlCondiciones.append("(p.CODE like '%").append(texto).append("%' ");
            sqlCondiciones.append("or ");
            sqlCondiciones.append("p.NAME like '%").append(texto).append("%') ");
        }//if

        StringBuffer sqlCampos = new StringBuffer();
        // agrupar takes priority over contar: it yields the smallest product code per image URL,
        // contar yields a count, and otherwise full product rows are selected.
        if (agrupar) {
            sqlCampos.append("select min(p.code), mi.URL ");
        } else {
            if (contar) {
                sqlCampos.append("select count(*) ");
            } else {
                sqlCampos.append("select p._id, ")
                        .append("p.CODE, ")
                        .append("p.MODEL, ")
                        .append("p.SIZE, ")
                        .append("p.COLOR, ")
                        .append("p.NAME, ")
                        .append("mi.URL, ")
                        .append("p.MEASURES, ")
                        .append("p.ISOUTLET, ")
                        .append("p.UNCATALOG ");
            }

        }//else

        sqlCampos.append("from s4hana_products p  inner join models_images mi on mi.CODE = p.MODEL and mi.COLOR = p.COLOR and mi.type = 'Image_Product' ");

        if (sqlCondiciones.length() > 0) {
            sqlCampos.append("where ");
            sqlCampos.append(sqlCondiciones);
        }

        if (agrupar) {
            sqlCampos.append("group by mi.URL order by 1 ");
        } else {
            sqlCampos.append("order by p.code ");
        }


        Log.v("ROLY.DatabaseHelper", "generarStmtProducto  codeModelo " + codigoModelo + " " + sqlCampos.toString());

        return sqlCampos.toString();
    }



    /**
     * Sets the model's unitsBox or unitsPack to the pack or box value that occurs most often among
     * its products (optionally outlet only). Example: packs 10, 10 and 20 give 10 with count 2.
     * With no rows or on error, modelo is returned unchanged.
     */
    public Modelo recuperarPackBoxProducto(Modelo modelo, boolean box, Boolean isOutlet) {
        try {
            String campo = "pack";
            if (box) {
                campo = "box";
            }//if

            String codigoModelo = modelo.getIDSAP();

            // Condiciones de selección de la lista...
            StringBuffer sqlCondiciones = new StringBuffer();
            List<String> args = new ArrayList<String>();

            if ((codigoModelo != null) && (codigoModelo.length() > 0)) {
                if (sqlCondiciones.length() > 0)
                    sqlCondiciones.append("and ");
                sqlCondiciones.append("p.model = ? ");
                args.add(codigoModelo);
            }

            if (isOutlet != null) {
                if (sqlCondiciones.length() > 0)
                    sqlCondiciones.append("and ");
                sqlCondiciones.append("p.isoutlet = ");

                sqlCondiciones.append((isOutlet) ? "1" : "0").append(" ");
            }

            StringBuffer sql = new StringBuffer();

            // Valor más repetido del campo entre los productos del modelo
            sql.append("select " + campo + ", count(" + campo + ")");
            sql.append("from s4hana_products p ");



            // Condiciones de filtrado
            if (sqlCondiciones.length() > 0) {
                sql.append("where ");
                sql.append(sqlCondiciones);
            }


            sql.append("group by ".concat(campo));
            sql.append(" order by count(" + campo + ")");

            // Sorting by count descending and keeping one row selects the most frequent value;
            // ties are ordered by _id.
            sql.append(" DESC, _id ASC limit 1 ");

            Log.v("ROLY.DatabaseHelper", "recuperarPackBoxProducto " + sql.toString());

            Cursor c = bd.rawQuery(sql.toString(), args.toArray(new String[0]));
            if (c.moveToNext()) {
                if (box) {
                    modelo.setUnitsBox(c.getInt(0));
                } else {
                    modelo.setUnitsPack(c.getInt(0));
                }
            }//if
        } catch (Exception e) {
        }
        return modelo;

    }


    /**
     * Delegates to the product image lookup; when this returns null, recuperarImagenModeloDetalle
     * falls back to model images.
     */
    public Foto recuperarImagenModeloOutlet(String codigoModelo,
                                                    String collection, String gender,
                                                    String selectedColor, Boolean isOutlet, Boolean uncatalog, String buscar) {
        return recuperarImagenProducto(false, false, codigoModelo, collection, gender,
                selectedColor, isOutlet, uncatalog, buscar);
    }//recuperarImagenModeloOutlet


    /** Obtener la lista de productos que cumplen los filtros */
    public List<Producto> recuperarListaProducto(String codigoModelo, String collection, String gender,
                                                 String selectedColor, Boolean isOutlet, Boolean uncatalog, String buscar) {
        List<Producto> lista = new ArrayList<Producto>();
        try {
            StringBuffer SQL = new StringBuffer(
                    generarStmtProducto(false, false, codigoModelo, collection, gender, selectedColor, isOutlet, uncatalog, buscar));

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Producto item = new Producto();
                item.setId(cursor.getLong(0));
                item.setCode(cursor.getString(1));
                item.setModel(cursor.getString(2));
                item.setSize(cursor.getString(3));
                item.setColor(cursor.getString(4));
                item.setName(cursor.getString(5));
                item.setImageurl(cursor.getString(6));
                item.setMeasures(cursor.getString(7));
                item.setIsoutlet(valorboolean(cursor, 8));
                item.setUncatalog(valorboolean(cursor, 9));
                lista.add(item);
            }//while
        } catch (Exception e) {
        }
        return lista;
    }//recuperarListaProducto


    /**
     * Returns the description of the highest of the three listed size codes that the model has in
     * that outlet state, and colour if given; otherwise "". SQLite takes the bare description from
     * the row holding max(s.code), so sizes '06' and '08' give the description of '08'.
     */
    public String recuperarMaxTallaGrande(String idsap, String color, boolean isOutlet){
        String maxTallaGrande = "";


        try {
            List<String> args = new ArrayList<String>();
            StringBuffer sql = new StringBuffer("select description, max(s.code) maxTallaGrande ")
                .append("from s4hana_products p ")
                    .append("inner join sizes s on p.SIZE = s.CODE ")
                .append("where p.model= ? ")
                    .append("and p.isOutlet = ").append((isOutlet) ? "1" : "0").append(" ");
            args.add(idsap);

            if (UtilApp.stringNoNula(color)) {
                sql.append("and p.color = ? ");
                args.add(color);
            }
            sql.append("and s.code in ('06', '07','08') ")
                    .append("group by model, color ");

            Log.v("ROLY.DatabaseHelper", "recuperarMaxTallaGrande  " + sql.toString());

            Cursor cursor = bd.rawQuery(sql.toString(), args.toArray(new String[0]));
            if (cursor.moveToNext()) {
                maxTallaGrande = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
        }

        return maxTallaGrande;
    }//recuperarMaxTallaGrande

    /**
     * Returns true when at least one size of the model in that colour and outlet state is flagged
     * for children, since the CASE turns a positive sum into 'true'. No row or any error gives
     * false.
     */
    public boolean recuperarIsForChildren(String idsap, String color, boolean isOutlet){
        boolean forChildres = false;

        try {
            StringBuffer sql = new StringBuffer("select case when sum(s.isforchildren)  > 0 then 'true' else 'false' end ")
                    .append("from s4hana_products p ")
                    .append("inner join sizes s on p.size = s.code ")
                    .append("where p.model= ? ")
                    .append("and p.color= ? ")
                    .append("and p.isoutlet = '").append(convertirBooleanEnIntBD(isOutlet))
                    .append("' group by model, color ");

            Log.v("ROLY.DatabaseHelper", "recuperarIsForChildren  " + sql.toString());

            Cursor cursor = bd.rawQuery(sql.toString(), new String[]{idsap, color});
            if (cursor.moveToNext()) {
                forChildres = Boolean.parseBoolean(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
        }

        return forChildres;
    }//recuperarIsForChildren

    /**
     * grande 0 keeps adult sizes, 1 keeps children's sizes, and any other value keeps both. It
     * returns distinct flag/description pairs ordered by the children flag and then size order.
     * Unlike the other list methods, an error returns null, not an empty list.
     */
    public ArrayList<Talla> recuperarTallas(Modelo modelo, String colorModelo, int grande) {
        ArrayList<Talla> tallas = new ArrayList<Talla>();

        try{
            List<String> args = new ArrayList<String>();
            StringBuffer sql = new StringBuffer("SELECT DISTINCT s.ISFORCHILDREN, s.description from s4hana_products p " +
                    "inner join sizes s on p.SIZE = s.CODE where p.model= ? ")
                    .append("and p.isOutlet = ").append((modelo.getIsOutlet()) ? "1" : "0").append(" ");
            args.add(String.valueOf(modelo.getIDSAP()));

            if(grande == 0){
                sql.append("and s.ISFORCHILDREN = 0 ");
            }else if(grande == 1){
                sql.append("and s.ISFORCHILDREN = 1 ");
            }
            if(UtilApp.stringNoNula(colorModelo)){
            sql.append("and p.color = ? ");
            args.add(colorModelo);
            }

            sql.append("ORDER BY s.ISFORCHILDREN, s.ORDEN");

            Log.v("ROLY.DatabaseHelper", "recuperar tallas  " + sql.toString());
            Cursor cursor = bd.rawQuery(sql.toString(), args.toArray(new String[0]));
            while(cursor.moveToNext()){
                Talla talla = new Talla();
                talla.setIsForChildren(cursor.getString(0));
                talla.setDescription(cursor.getString(1));
                tallas.add(talla);
            }
            return tallas;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns the title and text for the help code, or null when it is missing or the query fails.
     */
    public Ayuda recuperarAyuda(String codigoAyuda){
        try{
            StringBuffer sql = new StringBuffer("SELECT tittle, help FROM app_help where code= ? ");

            Cursor c = bd.rawQuery(sql.toString(), new String[]{codigoAyuda});
            if(c.moveToNext()){
                return new Ayuda(c.getString(0), c.getString(1));
            }
        }catch (Exception e){

        }
        return null;
    }

    /** Recuperar la primera imagen del modelo del tipo indicado */

    public ModeloContenido recuperarModeloContenidoInicial(String codigoModelo, String imagen) {
        ModeloContenido modelo = null;
        try {
            StringBuffer sql = new StringBuffer()
                    .append("select _id, CODE, TYPE, INDX, URL ")
                    .append("from models_images mi ")
                    .append("where mi.code = ? ")
                    .append("and mi.type = ? ")
                    .append("order by mi.indx ");


            Log.v("ROLY.DatabaseHelper", "recuperarModeloContenidoInicial " + sql.toString());

            Cursor c = bd.rawQuery(sql.toString(), new String[]{codigoModelo, imagen});
            if (c.moveToNext()) {
                ModeloContenido item = new ModeloContenido();
                item.setId(c.getLong(0));
                item.setCode(c.getString(1));
                item.setType(c.getString(2));
                item.setIndx(valorInteger(c, 3));
                item.setUrl(c.getString(4));
                modelo = item;
            }//if

        } catch (Exception e) {
        }//catch
        return modelo;
    }// recuperarModeloContenidoInicial


    /** Recuperar la lista de imágenes del modelo (de niño o de adulto) */
    public List<ModeloContenido> recuperarListaModeloContenido(String codigoModelo, String gender) {

        List<ModeloContenido> lista = new ArrayList<ModeloContenido>();
        try {
            StringBuffer sql = new StringBuffer()
                    .append("select _id, CODE, TYPE, INDX, URL ")
                    .append("from models_images mi ")
                    .append("where mi.code = ? ");
            if("FORCHILDREN".equals(gender)){
                sql.append("and ")
                    .append("mi.type == 'Image_Child' ");
            }else{
                sql.append("and ")
                    .append("mi.type == 'Image_Adult' ");
            }
                    sql.append("order by mi.indx ");

            Log.v("ROLY.DatabaseHelper", "recuperarListaModeloContenido " + sql.toString());


            Cursor c = bd.rawQuery(sql.toString(), new String[]{codigoModelo});

            while (c.moveToNext()) {
                ModeloContenido modelo = new ModeloContenido();

                    modelo.setId(c.getLong(0));
                    modelo.setCode(c.getString(1));
                    modelo.setType(c.getString(2));
                    modelo.setIndx(valorInteger(c, 3));
                    modelo.setUrl(c.getString(4));

                lista.add(modelo);
            }//while
        } catch (Exception e) {
            Log.v("ROLY.DatabaseHelper", "recuperarListaModeloContenido " + e.toString());
        }
        return lista;
    }

    /**
     * A product image is tried first, only when a colour is given or the model is outlet. If none
     * is found, model images are tried: child first when isForChildren is true, then adult, then
     * child for non-child models. The "MOD" type marks an image that comes from the model rather
     * than from a product.
     */
    public Foto recuperarImagenModeloDetalle(Modelo modelo, String colorCodigo, Boolean isForChildren, boolean recuperarColorDeModelo, boolean isOutlet) {
        Foto ima = null;
        ModeloContenido mo = null;

        if (UtilApp.stringNoNula(colorCodigo) || isOutlet )
            ima = recuperarImagenModeloOutlet(modelo.getIDSAP(), null, null, colorCodigo,
                    null, null, null);

        if (ima == null) {
            //Si es nulo lo que recupero pongo el general del modelo
            boolean isForChild = (isForChildren != null) && isForChildren;
            if (isForChild) {
                mo = recuperarModeloContenidoInicial(modelo.getIDSAP(), "Image_Child");
            }//if

            if (mo == null) {
                mo = recuperarModeloContenidoInicial(modelo.getIDSAP(), "Image_Adult");
            }//if

            if (mo == null && !isForChild) {
				/*Recuperar el child si no se recupera nada*/
                mo = recuperarModeloContenidoInicial(modelo.getIDSAP(), "Image_Child");
            }//if

            if (mo != null) {
                ima = new Foto();
                ima.setCode(mo.getCode());
                ima.setImageurl(mo.getUrl());
                ima.setType("MOD");//cuando es modelo unicamente
            }//if
        }//if

        return ima;

    }

    /**
     * Model images come first and are added only for non-outlet models; then one product image per
     * colour follows, each with two more queries for the children flag and the largest large size.
     * isOutlet must be non-null because it is unboxed at the first check.
     */
    public ArrayList<Foto> recuperarListaImagenModelo(String modelCode,
                                                              String gender, Boolean isOutlet, Boolean uncatalog) {
        //Imagenes del modelo si no es outlet
        ArrayList<Foto> lista = new ArrayList<Foto>();
        if(!isOutlet){
            List<ModeloContenido> listado = recuperarListaModeloContenido(modelCode, gender);
            for (ModeloContenido mo : listado) {
                Foto ima =  new Foto();
                ima.setCode(mo.getCode());
                ima.setImageurl(mo.getUrl());
                ima.setType("MOD");
                lista.add(ima);
            }//for
        }//if

        try {
            StringBuffer SQL= new StringBuffer(generarStmtProductoDetalle(modelCode, isOutlet, uncatalog));

            Cursor cI = this.bd.rawQuery(SQL.toString(), null);
            while (cI.moveToNext()) {
                Foto ima =  new Foto();
                ima.setCode(cI.getString(0));
                ima.setImageurl(cI.getString(1));
                ima.setType("Image_Product");
                ima.setId(cI.getLong(2));
                ima.setCodeColor(cI.getString(3));
                ima.setDescription(cI.getString(4));
                ima.setOrden(valorInteger(cI, 5));
                recuperarColor(ima, cI.getString(6), cI.getString(7));
                ima.setIsForChildren(recuperarIsForChildren(modelCode, ima.getCodeColor(), isOutlet));
                ima.setMaxTallaGrande(recuperarMaxTallaGrande(modelCode, ima.getCodeColor(), isOutlet));
                lista.add(ima);
            }//while
            cI.close();


        } catch (Exception e) {

        }

        return lista;
    }//recuperarListaImagenModelo

    /**
     * Joins products with their colours and product images. Grouping by colour yields one row per
     * colour, ordered by colour ORDEN, and the product code and URL come from one of that colour's
     * rows.
     */
    public String generarStmtProductoDetalle(String modelCode, Boolean isOutlet, Boolean uncatalog) {
        StringBuffer sqlFrom = new StringBuffer()
                .append("select p.code,mi.URL, ")
                .append("c._id, ")
                .append("c.CODE, ")
                .append("c.DESCRIPTION, ")
                .append("c.ORDEN, ")
                .append("c.HEXCODE, ")
                .append("c.COMPHEXCODE from s4hana_products p inner join colors c on c.code = p.color inner join models_images mi on mi.CODE = p.MODEL and mi.COLOR = p.COLOR and mi.type = 'Image_Product' ");

        // Condiciones de selección de la lista...
        StringBuffer sqlCondiciones = new StringBuffer();

        if ((modelCode != null) && (modelCode.length() > 0)) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.model = ");

            sqlCondiciones.append(DatabaseUtils.sqlEscapeString(modelCode)).append(" ");
        }

        if (isOutlet != null) {
            if (sqlCondiciones.length() > 0)
                sqlCondiciones.append("and ");
            sqlCondiciones.append("p.isoutlet = ");

            sqlCondiciones.append((isOutlet) ? "1" : "0").append(" ");
        }


        // Condiciones de filtrado
        if (sqlCondiciones.length() > 0) {
            sqlFrom.append("where ");
            sqlFrom.append(sqlCondiciones);
        }

        sqlFrom.append("group by c._id, c.CODE, c.DESCRIPTION, c.ORDEN, c.HEXCODE order by c.orden ");
        Log.v("ROLY.DatabaseHelper", "generarStmtProductoDetalle  codeModelo " + modelCode + " " + sqlFrom.toString());

        return sqlFrom.toString();
    }

    /**
     * A null or empty parentcode means 0, the top level. A non-numeric value makes parseInt throw
     * here, outside the try, so the exception reaches the caller.
     */
    public List<Categoria> recuperarListaCategoria(Context ctx, String parentcode, Boolean isOutlet){
        List<Categoria> categorias = new ArrayList<Categoria>();
        Log.v("ROLY.DatabaseHelper", "generarStmtCategoria " + parentcode);

        int idpadre;
        if(UtilApp.stringNoNula(parentcode)){
            idpadre = Integer.parseInt(parentcode);
        }else {
            idpadre = 0;
        }

        try {
            StringBuffer SQL = new StringBuffer(
                    generarStmtCategoria(false, idpadre, null));

            Cursor cursor = bd.rawQuery(SQL.toString(), null);
            while (cursor.moveToNext()) {
                Categoria cat = new Categoria();
                cat.setId(cursor.getLong(0));
                cat.setCode(cursor.getString(1));
                cat.setName(cursor.getString(2));
                cat.setDescription(cursor.getString(3));
                cat.setOrden(cursor.getString(4));
                cat.setParentcode(cursor.getString(5));
                cat.recuperarImagenCategorias(ctx);

                categorias.add(cat);
            }//while
        } catch (Exception e) {
        }
        return categorias;
    }


    /**
     * The numeric parent id is appended directly, and two fixed category IDs are always excluded.
     */
    private String generarStmtCategoria(boolean contar, int parentCode, Boolean isOutlet){
        // Condiciones de selección de la lista...
        StringBuffer sqlCondiciones = new StringBuffer();

        if (sqlCondiciones.length() > 0)
            sqlCondiciones.append("and ");
        sqlCondiciones.append("ROLYPARENTID = ")
                .append(parentCode)
                .append(" ");

        sqlCondiciones.append("and ")
                .append("ID not in (148,160)");

        StringBuffer sql = new StringBuffer();

        if (contar) {
            sql.append("select count(*) ");
        } else {
            // Orden fijo para las categorías principales
            sql.append("select id, ")
					.append("CODE, ")
					.append("NAME, ")
					.append("DESCRIPTION, ")
					.append("ROLYBRANCHORDER, ")
					.append("ROLYPARENTID, ")
					.append(" case ")
					.append(" when code = 'limited' then 0 ")
					.append("when code = 'cam_po' then 1 ")
					.append("when code = 'sud_cha' then 2 ")
					.append("when code = 'coats' then 3 ")
					.append("when code = 'pol' then 4 ")
					.append("when code = 'sports' then 5 ")
					.append("when code = 'footwear' then 6 ")
					.append("when code = 'other_products' then 7 ")
                    .append("when code = 'rolyeco' then 8 ")
					.append("when code = 'workwear' then 9 ")
					.append("else ROLYBRANCHORDER ")
					.append("end as ORDEN ");
        }

        sql.append("from categorie c ");

        if (sqlCondiciones.length() > 0) {
            sql.append("where ");
            sql.append(sqlCondiciones);
        }

        if (!contar) {
            sql.append(" order by ORDEN ");
        }

        Log.v("ROLY.DatabaseHelper", "generarStmtCategoria "
                + sql.toString());
        return sql.toString();
    }

    /** Recuperar el número de elementos que satisfacen el criterio dado por los
     parámetros. */
    public Long tamannoListaCategoria(String parentcode, Boolean isOutlet) {
        Long salida = null;
        try {
            Cursor c = bd
                    .rawQuery(generarStmtCategoria(true, Integer.parseInt(parentcode), null), null);
            if (c.moveToNext())
                salida = c.getLong(0);
        } catch (Exception e) {
        }


        return salida;
    }//tamannoListaCategoria



}// Database
