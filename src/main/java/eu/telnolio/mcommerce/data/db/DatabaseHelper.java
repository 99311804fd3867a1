/*
 * Keeps one shared SQLite database for the product catalogue and is the only layer here that runs
 * SQL against it. The catalogue schema is created on first open. recargarCatalogo replaces every
 * row from a zipped text dump inside a single transaction, so readers see either the old catalogue
 * or the new one. The read methods build SQL text from their filter arguments, run it on the
 * shared handle `bd` and map each cursor row to a DTO. Obtain the instance through getDBHelper
 * before calling anything else, because every query depends on the handle that the constructor or
 * abrirDB opens.
 */
package eu.telnolio.mcommerce.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Ayuda;
import eu.telnolio.mcommerce.data.dto.Categoria;
import eu.telnolio.mcommerce.data.dto.Color;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.data.dto.Foto;
import eu.telnolio.mcommerce.data.dto.Genero;
import eu.telnolio.mcommerce.data.dto.Icono;
import eu.telnolio.mcommerce.data.dto.Modelo;
import eu.telnolio.mcommerce.data.dto.ModeloContenido;
import eu.telnolio.mcommerce.data.dto.Producto;
import eu.telnolio.mcommerce.data.dto.Talla;
import eu.telnolio.mcommerce.data.dto.Tipo;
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
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class DatabaseHelper extends SQLiteOpenHelper {
 /**
  * Fixed when the object is built. It decides whether the constructor and abrirDB open the file
  * with getReadableDatabase or with getWritableDatabase. The public entry point getDBHelper goes
  * through the one-argument constructor, which passes false, so the instance it returns can write.
  */
 private boolean soloLectura;

 /**
  * The single handle that every query method and the reload transaction use. The constructor sets
  * it and abrirDB replaces it after a close. It is not the `db` argument that onCreate receives.
  */
 private SQLiteDatabase bd;

 /**
  * Passed to SQLiteOpenHelper. While the stored version equals this value, onCreate runs only when
  * the database file is first created.
  */
 protected static final int DATABASE_VERSION = 1;

 protected static final String DATABASE_NAME = "mcroly.db";

 /**
  * Appended to the select list of the category, novelty and outlet counting queries. Its column,
  * the number of distinct model IDSAPs per group, must stay last because recuperarFiltro and the
  * other readers take the counter from the final column.
  */
 private String stmt_contador_filtro=", count(DISTINCT m.IDSAP) ";

 /**
  * Counter for filters that start from products. It counts distinct models through alias `p`, so
  * any query using it must also start FROM from_filtros_dinamicos, which declares that alias.
  */
 private String stmt_contador_filtros_dinamicos=", count(DISTINCT p.MODEL) ";
 private String from_filtros_dinamicos ="from s4hana_products p \n";


 // Salida de SQLITE con el INSERT para todas las tablas
 public static final String TAG_INICIO = "#INICIO.";
 /**
  * These tags define the dump that recargarCatalogo parses. The first line starts with TAG_INICIO,
  * and TAG_FIN ends the useful content. Lines starting with TAG_INICIO_INSERT are statement
  * headers. Lines starting with TAG_INICIO_DATOS are value tuples, and each one ends in
  * TAG_FIN_DATOS_INTERMEDIO or TAG_FIN_DATOS_FINAL.
  */
 public static final String TAG_FIN = "#FIN#";
 public static final String TAG_INICIO_DATOS = "(";
 public static final String TAG_FIN_DATOS_INTERMEDIO = ",";
 public static final String TAG_FIN_DATOS_FINAL = ";";
 public static final String TAG_INICIO_INSERT = "INSERT";

 /**
  * Passed as the tag for dump-format problems, while LOGTAG is used for SQL and transaction
  * failures. regLogE records only the message text.
  */
 public static final String LOGTAGREC = "DBURL";

 private static final String LOGTAG = "DB";

 /**
  * The process-wide instance. It is created lazily and shared by every caller of getDBHelper.
  */
 private static DatabaseHelper dbH = null;


 /**
  * Synchronized so that two threads calling it for the first time cannot both create a helper.
  * Only the first call's context reaches the constructor. Later calls ignore their context and
  * just make sure the shared handle is open again.
  */
 public static synchronized DatabaseHelper getDBHelper(Context context) {
     if(dbH == null) {
         // Crear una nueva instancia en caso de que no haya ninguna
         dbH = new DatabaseHelper(context);
     } else {
         // Reabrir la bbdd si se ha cerrado
         dbH.abrirDB();
     }
     return dbH;
 }

 /**
  * Always asks for write access. The two-argument constructor is private, so this is the only mode
  * used here.
  */
 private DatabaseHelper(Context context) {
     this(context, false);
 }

 /**
  * Opens the database straight away. On a brand-new file, SQLiteOpenHelper calls onCreate during
  * getWritableDatabase, before `bd` is assigned. That is why schema creation works on the handle
  * passed to it and not on the field.
  */
 private DatabaseHelper(Context context, boolean soloLectura) {
     super(context, DATABASE_NAME, null, DATABASE_VERSION);
     this.soloLectura = soloLectura;
     //Si sólo se usa para una lectura, entonces se llama
     // a getReadableDatabase(). Si se necesita escribir también, se usará getWrittableDatabase
     if (soloLectura) {
         bd = getReadableDatabase();
     } else {
         bd = getWritableDatabase();
     }
 }

 /**
  * Safe to call repeatedly. An open handle is kept as it is, and a closed or missing one is
  * reopened in the mode chosen at construction.
  */
 public void abrirDB() {
	 // Si ya esta abierta no se hace nada
	 if (bd != null && bd.isOpen()) {
		 return;
	 }

     // Abrir segun la configuracion
	 if (soloLectura) {
		 bd = getReadableDatabase();
	 } else {
		 bd = getWritableDatabase();
	 }
 }
 
 /**
  * Takes the database as a parameter because it also runs from onCreate, where `bd` is not set
  * yet. Every statement uses IF NOT EXISTS, so a second run leaves existing tables and rows
  * unchanged.
  */
 public void crearEstructuraCatalogo(SQLiteDatabase db){

     db.execSQL("CREATE TABLE IF NOT EXISTS colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, HEXCODE TEXT, COMPHEXCODE TEXT)");
     db.execSQL("CREATE TABLE IF NOT EXISTS families (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, UNITSPACKAGE INTEGER, AMAZONCODE TEXT)");
     db.execSQL("CREATE TABLE IF NOT EXISTS genders (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER)");
     db.execSQL("CREATE TABLE IF NOT EXISTS s4hana_models (_id INTEGER PRIMARY KEY AUTOINCREMENT, IDSAP TEXT, CODE TEXT, FAMILIE TEXT, GENDER TEXT, ISFORCHILDREN INTEGER, ISNOVELTY INTEGER, ISPACKCUSTOMIZED INTEGER, PACKFORSTORE TEXT, COMPOSITIONBYCOLOR INTEGER, ORDEN INTEGER )");
     db.execSQL("CREATE TABLE IF NOT EXISTS models_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, NAME TEXT, DESCRIPTION TEXT, COMPOSITION TEXT, OBSERVATION TEXT)");
     db.execSQL("CREATE TABLE IF NOT EXISTS models_relations (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, CODE_REL TEXT)");
     db.execSQL("CREATE TABLE IF NOT EXISTS s4hana_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, MODEL TEXT, SIZE TEXT, COLOR TEXT,  NAME TEXT,  MEASURES TEXT, ISOUTLET INTEGER, UNCATALOG INTEGER,  PACK INTEGER, BOX INTEGER,  VOLUMEN INTEGER)");
     db.execSQL("CREATE TABLE IF NOT EXISTS sizes (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT, DESCRIPTION TEXT, ORDEN INTEGER, ISFORCHILDREN INTEGER)");
     db.execSQL("CREATE TABLE IF NOT EXISTS icons (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE INTEGER, URL TEXT, DESCRIPTION TEXT, IMAGEURL_UPD TEXT, WASHICON INTEGER)");
     db.execSQL("CREATE TABLE IF NOT EXISTS models_icons (_id INTEGER PRIMARY KEY AUTOINCREMENT, MODELCODE TEXT, ICONCODE INTEGER)");
     // app_help and categorie have no AUTOINCREMENT key. For these two tables, the SQLITE_SEQUENCE
     // cleanup in recargarCatalogo finds no row to remove.
     db.execSQL("CREATE TABLE IF NOT EXISTS app_help (CODE TEXT, TITTLE TEXT, HELP TEXT)");

     db.execSQL("CREATE TABLE IF NOT EXISTS categorie (ID TEXT,CODE TEXT,ROLYPARENTID TEXT,DESCRIPTION TEXT ,NAME TEXT,SEOTITLE TEXT,ROLYCATEGORIESTATE INTEGER,METADESCRIPTION TEXT,ROLYBRANCHORDER INTEGER,LEVELROLY INTEGER)");
     // The column is named INDX, not INDEX. recargarCatalogo renames that word in the dump's
     // INSERT headers so that the values land in this column.
     db.execSQL("CREATE TABLE IF NOT EXISTS models_images (_id INTEGER PRIMARY KEY AUTOINCREMENT, CODE TEXT,COLOR TEXT,TYPE TEXT,TYPEINT INTEGER, INDX INTEGER,URL TEXT,HD INTEGER,PRINT INTEGER,SMALL INTEGER)");
     db.execSQL("CREATE TABLE IF NOT EXISTS models_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, KMODELIDSAP TEXT,KCATEGORIEID TEXT,AVAILABLEROLY INTEGER,AVAILABLESTAMINA INTEGER)");

     // Covers the columns that the model queries filter and join on: CODE, IDSAP, FAMILIE and
     // GENDER.
     db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_models_idx1 ON s4hana_models (CODE, IDSAP, FAMILIE, GENDER)");
     // modelsca_idx1 is one of the two markers that existeEstructuraCatalogoAntigua looks for.
     // Dropping it here means that once the new structure is built, that index no longer signals
     // the old layout.
     db.execSQL("DROP INDEX IF EXISTS modelsca_idx1 ");


     // These indexes match the product columns used in the joins and WHERE clauses built below,
     // such as CODE, MODEL, COLOR, ISOUTLET and UNCATALOG.
     db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_products_idx1 ON s4hana_products (CODE)");
     db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_products_idx2 ON s4hana_products (CODE, MODEL, COLOR, ISOUTLET, UNCATALOG)");
     db.execSQL("CREATE INDEX IF NOT EXISTS s4hana_products_idx3 ON s4hana_products (ISOUTLET, MODEL)");

     db.execSQL("CREATE INDEX IF NOT EXISTS categorie_idx1 ON categorie (CODE, ROLYPARENTID)");
     
     db.execSQL("CREATE INDEX IF NOT EXISTS colors_idx1 ON colors (CODE, HEXCODE, COMPHEXCODE)");
 }

 /**
  * Returns true as soon as sqlite_master has one row for the table `collections` or for the index
  * modelsca_idx1. Either one counts as the old layout.
  */
 public boolean existeEstructuraCatalogoAntigua(){
     // Existe la tabla o el indice de la estructura antigua
     Cursor cCatalogo = bd.rawQuery("SELECT * FROM sqlite_master WHERE (type = 'table' AND name = 'collections') or (type = 'index' and name ='modelsca_idx1')", null);
     boolean existeCatalogo = cCatalogo.moveToNext();
     cCatalogo.close();

     return existeCatalogo;
 }
 
 /**
  * Runs directly on `bd`, outside any transaction. It also drops `icons`, which exists in the
  * current schema, so that the closing crearEstructuraCatalogo call recreates it with the current
  * column list along with any other missing tables.
  */
 public void borrarEstructuraCatalogoAntigua(){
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
     bd.execSQL("DROP INDEX IF EXISTS modelsca_idx1");

      bd.execSQL("DROP TABLE IF EXISTS icons");

     crearEstructuraCatalogo(bd);
 }
 
 /**
  * Uses models_categories as the marker because it is the last table that crearEstructuraCatalogo
  * creates.
  */
 public boolean yaExisteEstructuraCatalogo(){
     Cursor cCatalogo = bd.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = 'models_categories'", null);
     boolean existeCatalogo = cCatalogo.moveToNext();
     cCatalogo.close();

     return existeCatalogo;
 }

 /**
  * A catalogue counts as present only if the structure exists and `categorie` holds at least one
  * row. A fresh schema with empty tables therefore returns false.
  */
 public boolean yaExisteCatalogo(){
     // Si hay categorias se asume que ya existe catalogo
     boolean existeCatalogo = yaExisteEstructuraCatalogo();
     
     if (existeCatalogo){
         Cursor cCatalogo = bd.rawQuery("SELECT count(*) FROM categorie", null);
         if(cCatalogo.moveToNext()) {
             existeCatalogo = cCatalogo.getLong(0) > 0;
         } else {
        	 existeCatalogo = false;
         }
         cCatalogo.close();
     }

     return existeCatalogo;
 }
 
 /**
  * Appends the message to the download task's error text. Reload problems reach the caller this
  * way instead of through exceptions.
  */
 public void regLogE(String tag, String mensaje,DescargaWSTaskCatalogo descargaWSTaskCatalogo){
	 descargaWSTaskCatalogo.addUltimoTextoError(mensaje);
 }
 
 /**
  * Replaces the whole catalogue. It returns null on success, or one of "ERROR:CANCEL",
  * "ERROR:FILE" and "ERROR:TX". The dump is downloaded over HTTPS from strURL when `is` is null;
  * otherwise the given stream is read. Every early return still passes through the finally block,
  * whose endTransaction undoes the deletes unless setTransactionSuccessful was reached. A
  * cancelled or failed reload therefore keeps the previous catalogue.
  */
 public String recargarCatalogo(String strURL, DescargaWSTaskCatalogo descargaWSTaskCatalogo, String codIdioma, InputStream is){

	 InputStream in = null;
	 ZipInputStream zip = null;
	 BufferedReader in_zipdata = null;

     // Number of lines read between two progress updates.
     final int TROZOS_PROGRESO=50;
     // Every table emptied before loading. It names the same fourteen tables that
     // crearEstructuraCatalogo creates, so a new catalogue table must be added here too, or its
     // old rows would survive a reload.
     final String[] TABLAS_CATALOGO= new String[] {
    		 "colors",
    		 "families",
    		 "genders",
    		 "models_info",
    		 "models_relations",
    		 "sizes",
    		 "icons",
    		 "models_icons",
    		 "app_help",
    		 "categorie",
    		 "models_images",
    		 "models_categories",
    		 "s4hana_models",
    		 "s4hana_products"
     };
     String resultado = null;

     // Holds the most recent INSERT header. Every data line that follows is appended to it, so one
     // header serves many rows. It stays null until the first header is read.
     String cInsert = null;
     try {
    	 
    	 // Started before schema creation and the deletes, so those steps commit or roll back
    	 // together with the inserts.
    	 bd.beginTransaction();
    	 
    	 // Creates the tables first if they are missing, because the DELETE loop below would fail
    	 // on a database that lacks them.
    	 if (!yaExisteEstructuraCatalogo()){
             crearEstructuraCatalogo(bd);
         }
    	 
    	 if (descargaWSTaskCatalogo.isCancelled()) {
    		 return "ERROR:CANCEL"; 
    	 }

    	 for(int i=0;i<TABLAS_CATALOGO.length;i++){

    		 String cmd = "DELETE FROM " + TABLAS_CATALOGO[i];

    		 // Each table is emptied as part of the open transaction, so a failure later in the
    		 // file brings the rows back.
    		 bd.compileStatement(cmd).execute();
    		 // Borramos la info de las secuencias de las tablas
    	     cmd = "DELETE FROM SQLITE_SEQUENCE WHERE upper(NAME) = upper('"+TABLAS_CATALOGO[i]+"')";
    	     
    	     // Clearing the sequence row resets the AUTOINCREMENT counter, so reloaded rows get
    	     // `_id` values starting from 1 again. upper() on both sides makes the table-name
    	     // match case-insensitive.
    	     bd.compileStatement(cmd).execute();

    		 if (descargaWSTaskCatalogo.isCancelled()) {
    			 return "ERROR:CANCEL"; 
    		 }
    	 }
    	 
         // In milliseconds. It is used both as the connect timeout and as the read timeout, so it
         // limits each blocking read, not the whole download.
         int timeout=1000;
         if (is == null) {
	         URL url = new URL(strURL);
	         HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

             // Passing null key and trust managers makes the TLS context use the platform
             // defaults, with a fresh SecureRandom for the session.
             SSLContext sc = SSLContext.getInstance("TLS");
             sc.init(null, null, new SecureRandom());
             urlConnection.setSSLSocketFactory(sc.getSocketFactory());
	        
	        // readTimeout is the timeout for getting input stream of already opened url connection(in ms). Default value is 0 which means infinite time out period i.e. it will wait infinitely.
	        urlConnection.setReadTimeout(timeout);
	        // connectTimeout is the timeout for initiating an url connection(in ms)
	        urlConnection.setConnectTimeout(timeout);
	        urlConnection.connect();

	        in = urlConnection.getInputStream();
         } else {
        	 // Se toma directamente el InputStream por el parametro
        	 in = new BufferedInputStream(is, 8192);
         }
        
         // Only the first zip entry is read. Any later entries are ignored.
         zip = new ZipInputStream(in);
         
		 ZipEntry ze = zip.getNextEntry();
		 // Decides between commit and "ERROR:FILE". Format problems set it and mostly let reading
		 // continue, while SQL failures abort through the catch block.
		 boolean errorEnFichero = false;
		 // Sin entrada en el zip no se carga nada, pero se confirman los borrados
		 if (ze != null && !ze.isDirectory()) {
	         // getSize() returns -1 when the zip does not record a size, which turns progress
	         // updates off through the `> 0` guard below. A size above Integer.MAX_VALUE makes
	         // parseInt throw, which ends in "ERROR:TX".
	         int totalBytesToRead = Integer.parseInt(String.valueOf(ze.getSize()));
			 
	         // Can set the Buffer size according to your requirement
	         int bufferSize = 8;
	         // Decodes the entry as UTF-8. The small buffer size only affects how often the reader
	         // refills; readLine still returns whole lines of any length.
	         in_zipdata = new BufferedReader( new InputStreamReader(zip, "utf-8"), bufferSize);

			 // Adds the characters of each line, without line terminators, as an estimate of
			 // bytes. For example, after 50 lines of 100 characters in a 10000-byte entry, the
			 // progress is 5000*100/10000 = 50.
			 long numProcessedBytes = 0;
			 int numProcessedLines = 0;
			 long tIni = System.currentTimeMillis();

			 int numLin=0;
			 boolean encontradoCabTagInicio = false;
			 boolean encontradoCabTagFin = false;
			 String linea = null;
			 // Stops at the end tag, so anything after TAG_FIN is never read. Cancellation is
			 // checked once per line.
			 while (!encontradoCabTagFin && (linea = in_zipdata.readLine()) != null) {
				 if (descargaWSTaskCatalogo.isCancelled()) {
					 return "ERROR:CANCEL"; 
				 }
				 
				 numProcessedBytes += linea.length();
				 numProcessedLines++;

				 // Example: with TROZOS_PROGRESO at 50, the 50th, 100th and 150th lines each
				 // trigger one update, and the line counter restarts from zero after each.
				 if (numProcessedLines >= TROZOS_PROGRESO && totalBytesToRead > 0) {
					 numProcessedLines = 0;
					 // Actualizar el progreso cada X lineas
					 long percentProgress = numProcessedBytes * 100 / totalBytesToRead;

					 descargaWSTaskCatalogo.actualizarProgreso(percentProgress + "");
				 }
				 
				 numLin++;
				 
				 // Only the very first line can pass this check. If it does not start with
				 // TAG_INICIO, reading stops and the file is rejected.
				 if (!encontradoCabTagInicio) {
					 if (linea.startsWith(TAG_INICIO)) {
						 // Encontrada la cabecera como verificacion de la integridad
						 // de los datos
						 encontradoCabTagInicio = true;
					 } else {
						 // TAG_INICIO.substring(0, 1) is "#", so the message shows the expected
						 // header shape as "#INICIO.xx-XX#".
						 regLogE(LOGTAGREC, "No encontrado el TAG de inicio de archivo " + TAG_INICIO + "xx-XX" + TAG_INICIO.substring(0, 1), descargaWSTaskCatalogo);
						 
						 // Verificar si el idioma se ha copiado en la parte inicial
						 // de la linea
						 if (!linea.startsWith(TAG_INICIO + codIdioma + TAG_INICIO.substring(0, 1))) {
							 regLogE(LOGTAGREC, "El idioma especificado (" + linea + ") no concuerda con el pedido (" + codIdioma + ")", descargaWSTaskCatalogo);
						 }
						 
						 errorEnFichero = true;
						 break;
					 }
				 } else {
					 // Sets the flag that ends the while loop, so the remaining lines of the entry
					 // are skipped.
					 if (linea.startsWith(TAG_FIN)) {
						 encontradoCabTagFin = true;
					 } else {
						 // An INSERT header line is not executed on its own. It is stored and
						 // later prefixed to each data tuple.
						 if (linea.startsWith(TAG_INICIO_INSERT)) {
							 // Quitar espacios
							 // con cadena en la cabecera se evita leer los
							 // espacios al principio y final, asi como el ;
							 cInsert = linea.trim();
							
							 // Cambiar palabra reservada SQLite
							 cInsert = cInsert.replace("INDEX", "INDX");

							 Log.v("ROLY.Carga BBDD",cInsert+";"+(System.currentTimeMillis()-tIni));
						 } else if (linea.startsWith(TAG_INICIO_DATOS)) {
							 // A tuple that appears before any header is logged and flagged, but
							 // reading continues.
							 if (cInsert == null) {
								 regLogE(LOGTAGREC, "[" + numLin + "] Línea de datos sin cabecera " + TAG_INICIO_INSERT + " (" + linea + ")", descargaWSTaskCatalogo);
								 errorEnFichero = true;
							 } else {
								 // (*) con cadena en la cabecera se evita leer los
								 // espacios al principio y final, asi como el ;
								 //
								 String cmd=cInsert + " " + linea.trim();

								 // Quitar el ; o la , del final
								if (cmd.substring(cmd.length()-1).equals(TAG_FIN_DATOS_FINAL) || cmd.substring(cmd.length()-1).equals(TAG_FIN_DATOS_INTERMEDIO)){
									cmd = cmd.substring(0, cmd.length()-1);
								}
								// Cargar las tablas temporales en el  dispositivo
								
								try {
									// A failing statement is logged with its line number and
									// rethrown. The outer catch then returns "ERROR:TX", and the
									// transaction is rolled back.
									bd.execSQL(cmd);
								} catch (Exception e) {
									regLogE(LOGTAG, "Error en [" + numLin + "] " + cmd, descargaWSTaskCatalogo);
									throw e;
								}
							 }
						 } else if (linea.trim().length() > 0) {
							 regLogE(LOGTAGREC, "[" + numLin + "] Línea del archivo no descifrable (" + linea + ")", descargaWSTaskCatalogo);
							 errorEnFichero = true;
							 // No salimos porque al ser un fichero concatenado se puede
							 // estar leyendo la segunda serie y la que falla haber
							 // fallado porque es mayor que 8Kbytes lo que se va a
							 // concatenar luego y con el correspondiente TAG FIN no
							 // daria error y se podria realizar el upgrade de la BBDD
						 }
					 }
				 }
			 }
			 
			 // Also reached when the first line was rejected, because that path breaks out before
			 // any end tag is seen.
			 if (!encontradoCabTagFin) {
				 regLogE(LOGTAGREC, "No encontrado el TAG de fin de archivo " + TAG_FIN, descargaWSTaskCatalogo);
				 errorEnFichero = true;
			 }
		 }
		 
		 // Checked again after parsing, because cancellation may arrive while the last lines are
		 // being loaded.
		 if (descargaWSTaskCatalogo.isCancelled()) {
			 return "ERROR:CANCEL"; 
		 }
		 
		 if (!descargaWSTaskCatalogo.isCancelled()){
			 // Reported as 100 even when the file is about to be rejected, so the progress value
			 // says nothing about success.
			 descargaWSTaskCatalogo.actualizarProgreso("100");
		 }
		 
		 // The only place where the transaction is marked successful. A file error or a late
		 // cancel leaves it unmarked, so endTransaction rolls back.
		 if (!errorEnFichero){
			// Comprobar que no se ha cancelado antes del commit
			if(!descargaWSTaskCatalogo.isCancelled()) {
				bd.setTransactionSuccessful();
			} else {
				resultado = "ERROR:CANCEL";
			}
         } else {
        	 resultado = "ERROR:FILE";
         }

    } catch (Exception e) {
    	// Sin commit la transaccion se deshace
    	regLogE(LOGTAG, e.getMessage(), descargaWSTaskCatalogo);
        resultado = "ERROR:TX";
    } finally {
        try {
			if (in_zipdata != null) {
				in_zipdata.close();
			}

			if (zip != null) {
				try {
					// closeEntry can fail when no entry was opened or the stream is already
					// broken. That failure is ignored so the zip stream itself still gets closed.
					zip.closeEntry();
				} catch (Exception e) {
				}
				zip.close();
			}

			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
        
        // Ends the transaction on every path, including the early cancel returns. The open check
        // avoids calling endTransaction on a handle that was closed in the meantime.
        if (bd != null && bd.isOpen()) {
        	bd.endTransaction();
        }
    } 

    return resultado;
}

 /**
  * Returns only colours with a non-empty HEXCODE, in ORDEN order, each with exactly one hex code.
  * Comparing with '' also excludes NULL, because a comparison with NULL is never true. On an
  * error, the rows read so far are returned.
  */
 public List<Color> recuperarListaColor() {
     List<Color> listaColores = null;
     Cursor cColores;

     listaColores = new ArrayList<Color>();
     try {
         StringBuffer cColoresSQL = new StringBuffer("select _id, CODE, DESCRIPTION, ORDEN, HEXCODE from colors c where hexcode is not null and hexcode <> '' ");
         cColoresSQL.append("order by orden ");

         cColores = bd.rawQuery(cColoresSQL.toString(), null);

         while (cColores.moveToNext()) {
             Color color = new Color();
             color.setId(cColores.getLong(0));
             color.setCode(cColores.getString(1));
             color.setDescription(cColores.getString(2));
             color.setOrden(valorInteger(cColores, 3));
             color.hexcodes.add(cColores.getString(4));
             listaColores.add(color);
         }
         cColores.close();
     } catch (Exception e) {

     }

     return listaColores;
 }

 /**
  * Fills foto.hexcodes from a single hex code, or else splits comp_hexcode on "/". For "A/B/C",
  * pfin is 1, then 3, then -1, which adds "A", "B" and "C". A trailing slash adds a final empty
  * string. comp_hexcode must be non-null whenever hexcode is rejected by UtilApp.stringNoNula.
  */
 public void recuperarColor(Foto foto, String hexcode, String comp_hexcode) {
     if (UtilApp.stringNoNula(hexcode)) {
         foto.hexcodes.add(hexcode);
     } else {
         // Color combinado: los codigos vienen separados por "/"
         int pini = 0;
         int pfin = -1;

         do {
             pfin = comp_hexcode.indexOf("/", pini);
             // Uses `> 0` rather than `>= 0`, so a slash at position 0 does not split. In that
             // case the rest of the string from pini is added as one code.
             if (pfin > 0) {
                 foto.hexcodes.add(comp_hexcode.substring(pini, pfin));
                 pini=pfin+1;
             } else {
                 foto.hexcodes.add(comp_hexcode.substring(pini));
             }
         } while (pfin>0);
     }
 }

 public void cerrarDB() {
 }


 /**
  * Called by SQLiteOpenHelper only when the file is first created. It builds the catalogue schema
  * on the handle it is given.
  */
 @Override
 public void onCreate(SQLiteDatabase db) {
     crearEstructuraCatalogo(db);
 }

 @Override
 public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

 }

 /**
  * Returns the icons linked to one model through models_icons, limited to those whose washicon
  * column equals washIcon and whose URL is non-empty, ordered by icon code. The cursor rows are
  * mapped one to one; on an error, the list read so far is returned.
  */
 public ArrayList<Icono> recuperarListaIconoPorModelo(String code, int washIcon) {
     ArrayList<Icono> listaIconos = null;
     Cursor cIconos;

     listaIconos = new ArrayList<Icono>();
     try {
         StringBuffer cIconoSQL = new StringBuffer("select ic._id, ic.CODE, ic.DESCRIPTION, ic.URL, ic.washicon from icons ic, models_icons im where ");
         cIconoSQL.append("ic.url is not null and ic.url <> '' and im.iconcode = ic.code and im.modelcode = ").append(literalSQL(code)).append(" ");
         cIconoSQL.append("and ic.washicon = ").append(washIcon).append(" order by ic.CODE ");

         Log.v("ROLY.DatabaseHelper", "Iconos " + cIconoSQL.toString());

         cIconos = bd.rawQuery(cIconoSQL.toString(), null);

         while (cIconos.moveToNext()) {
             Icono icono = new Icono();
             icono.setId(cIconos.getLong(0));
             icono.setCode(cIconos.getString(1));
             icono.setDescription(cIconos.getString(2));
             icono.setUrl(cIconos.getString(3));
             icono.setWashIcon(cIconos.getInt(4));
             listaIconos.add(icono);
         }
     } catch (Exception e) {
         Log.v("ROLY.DatabaseHelper", "Iconos " + e.toString());
     }
     return listaIconos;
 }


 /**
  * Returns genders in ORDEN order. Each Genero loads its own image through the context before it
  * is added, so this method also does that lookup once per row.
  */
 public List<Genero> recuperarListaGenero(Context context) {
     List<Genero> listaGeneros = null;
     Cursor cGeneros;

     listaGeneros = new ArrayList<Genero>();
     try {
         StringBuffer cGeneroSQL = new StringBuffer("select _id, CODE, DESCRIPTION, ORDEN from genders g ");
         cGeneroSQL.append("order by orden ");
         cGeneros = bd.rawQuery(cGeneroSQL.toString(), null);
         while (cGeneros.moveToNext()) {
             Genero genero = new Genero();
             genero.setId(cGeneros.getLong(0));
             genero.setCode(cGeneros.getString(1));
             genero.setDescription(cGeneros.getString(2));
             genero.setOrden(valorInteger(cGeneros, 3));
             genero.recuperarImagenGenero(context);
             listaGeneros.add(genero);
         }
     } catch (Exception e) {

     }
     return listaGeneros;
 }

 // Familias con modelos, por descripción
 public List<Tipo> recuperarListaFamilia() {
     List<Tipo> listaFamilias = new ArrayList<Tipo>();
     try {
         // The EXISTS clause keeps only families used by at least one model. `<> ''` also drops
         // families whose description is NULL.
         Cursor cFamilias = bd.rawQuery("select CODE, DESCRIPTION from families f "
                 + "where f.DESCRIPTION <> '' and exists (select 1 from s4hana_models m where m.FAMILIE = f.CODE) "
                 + "order by f.DESCRIPTION ", null);
         while (cFamilias.moveToNext()) {
             Tipo familia = new Tipo();
             familia.code = cFamilias.getString(0);
             familia.description = cFamilias.getString(1);
             listaFamilias.add(familia);
         }
         cFamilias.close();
     } catch (Exception e) {
     }
     return listaFamilias;
 }

 /**
  * @param forCount
  * @param family
  * @param gender
  * @param color Codigo del color
  * @return
  */
 private String generarStmtModelo (boolean forCount, String family, String gender, String color, String categoria, Boolean outlet, Boolean uncatalog, String codeRelation, String strBusqueda) {
     StringBuffer cModelosSQLParams = new StringBuffer();

     // categoria counts as a product filter but adds no condition inside the subquery. With
     // categoria alone, the EXISTS only requires the model to have at least one product, and the
     // category itself is applied by the join further down.
     boolean tieneFiltroProducto = outlet != null ||
             uncatalog != null ||
             (color != null && color.length() > 0) ||
             (categoria != null && categoria.length() > 0);

     // Filtros relativos a productos
     if (tieneFiltroProducto) {
         cModelosSQLParams.append("exists (select distinct 1 from s4hana_products p where m.IDSAP = p.model ");
     }

     if (outlet != null) {
         // The buffer already holds the EXISTS prefix at this point, so "and " correctly joins the
         // condition to `m.IDSAP = p.model`.
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         cModelosSQLParams.append("p.isoutlet = ").append(outlet ? "1" : "0").append(" ");
     }

     if (uncatalog != null) {
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         cModelosSQLParams.append("p.uncatalog = ").append(uncatalog ? "1" : "0").append(" ");
     }

     if (color != null && color.length() > 0) {
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         cModelosSQLParams.append("p.color = ").append(literalSQL(color)).append(" ");
     }

     if (tieneFiltroProducto) {
         cModelosSQLParams.append(") ");
     }

     if (family != null && family.length() > 0) {
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         cModelosSQLParams.append("m.familie = ").append(literalSQL(family)).append(" ");
     }

     if (gender != null && gender.length()>0) {

         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }
         // FORCHILDREN and NOVELTY are not stored gender codes; they select on the model's flag
         // columns instead. "HO" also matches models with gender "UN". Any other value is compared
         // as an exact code.
         if("FORCHILDREN".equals(gender))
             cModelosSQLParams.append("m.ISFORCHILDREN = 1 ");

         else if("NOVELTY".equals(gender))
             cModelosSQLParams.append("m.ISNOVELTY = 1 ");

         else if(gender.equals("HO"))
             cModelosSQLParams.append("m.gender in ('HO', 'UN')");
         else
             cModelosSQLParams.append("m.gender = " + literalSQL(gender) + " ");
     }

     // Filtrar por cadena de caracteres
     if (strBusqueda != null && strBusqueda.length() > 0) {
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         // Escapar las comillas simples del texto buscado
         String busqueda = strBusqueda.trim().replace("'", "''");

         // A model matches if the text appears in its code, its name, its family description or
         // its gender description. The aliases `mi`, `f` and `g` come from the joins added to the
         // FROM clause below.
         cModelosSQLParams.append("(m.CODE like '%").append(busqueda).append("%' ");
         cModelosSQLParams.append("or ");
         cModelosSQLParams.append("mi.NAME like '%").append(busqueda).append("%' ");
         cModelosSQLParams.append("or ");
         cModelosSQLParams.append("f.DESCRIPTION like '%").append(busqueda).append("%' ");
         cModelosSQLParams.append("or ");
         cModelosSQLParams.append("g.DESCRIPTION like '%").append(busqueda).append("%') ");
     }

     // Filtros relativos a la relacion entre modelos
     if (codeRelation != null && codeRelation.length() > 0) {
         if (cModelosSQLParams.length()>0) {
             cModelosSQLParams.append("and ");
         }

         // Keeps models that models_relations lists as related to codeRelation, that is, rows
         // where `code` is codeRelation and `code_rel` is the model's code.
         cModelosSQLParams.append("exists (select distinct 1 from models_relations mr ");
         cModelosSQLParams.append("where mr.code_rel = m.code and mr.code = ").append(literalSQL(codeRelation)).append(") ");
     }


     StringBuffer cModelosSQL = new StringBuffer();
     if (forCount) {
         cModelosSQL.append("select count(*) ");
     } else {
         // The column order here is what recuperarListaModelo reads by index from 0 to 12. Missing
         // family or gender descriptions become '' instead of NULL.
         cModelosSQL.append("select m._id, m.CODE, m.IDSAP, m.FAMILIE, ifnull(f.DESCRIPTION,''),  m.GENDER, ifnull(g.DESCRIPTION,''), mi.name, mi.description, mi.composition, mi.observation, m.ISFORCHILDREN, m.ISNOVELTY ");
     }
     // The inner join to models_info means a model without an info row never appears, neither in
     // lists nor in counts. Family and gender are left joins, so models without them still appear.
     cModelosSQL.append("from s4hana_models m inner join models_info mi on m.code = mi.code left join families f on m.FAMILIE = f.CODE left join genders g on m.GENDER = g.CODE ");
     if (categoria != null && categoria.length() > 0) {
         // No space follows this join. That still works, because the WHERE text added next starts
         // with a space.
         cModelosSQL.append("inner join models_categories mc on mc.KMODELIDSAP =  m.IDSAP and mc.KCATEGORIEID = " + literalSQL(categoria));
     }

     if (cModelosSQLParams.length()>0)
         cModelosSQL.append(" where ").append(cModelosSQLParams);

     cModelosSQL.append("order by m.orden ");

     Log.v("ROLY.DatabaseHelper", "ROLY.generarStmtModelo " + cModelosSQL.toString());
     
     return cModelosSQL.toString();
 }


 /**
  * Runs the same query in counting form. It returns the count from the first row, or null if the
  * query fails.
  */
 public Long tamannoListaModelo(String family, String gender, String color, String categoria, Boolean outlet,Boolean uncatalog, String codeRelation, String strBusqueda){
     Cursor cModelos=null;

     try {
         cModelos = bd.rawQuery(generarStmtModelo(true, family, gender, color, categoria ,outlet, uncatalog, codeRelation, strBusqueda),null);

         while(cModelos.moveToNext()) {
             return cModelos.getLong(0);
         }
     } catch (Exception e){
     } finally {
         if (cModelos != null) cModelos.close();
     }

     return null;
 }

 /**
  * Maps the 13 columns produced by generarStmtModelo. The outlet flag set on each model is the
  * requested filter value, not a per-row value. conFoto must be non-null, because unboxing null
  * throws inside the try and the list built so far is returned.
  */
 public List<Modelo> recuperarListaModelo(Context context, String family, String gender, String color, String categoria, Boolean outlet, Boolean uncatalog, String codeRelation, String strBusqueda, Boolean conFoto){
     List<Modelo> listaModelos = new ArrayList<Modelo>();
     Cursor cModelos;

     try {
         cModelos = bd.rawQuery(generarStmtModelo(false, family, gender, color, categoria, outlet, uncatalog, codeRelation, strBusqueda),null);

         while(cModelos.moveToNext()) {
             Modelo modelo = new Modelo(context);

             modelo.setId(cModelos.getLong(0));
             modelo.setCode(cModelos.getString(1));
             modelo.setIDSAP(cModelos.getString(2));
             modelo.setFamilie(cModelos.getString(3));
             modelo.setFamilieDescription(cModelos.getString(4));
             modelo.setGender(cModelos.getString(5));
             modelo.setGenderDescription(cModelos.getString(6));
             modelo.setName(cModelos.getString(7));
             modelo.setDescription(cModelos.getString(8));
             modelo.setComposition(cModelos.getString(9));
             modelo.setObservation(cModelos.getString(10));
             modelo.setIsforchildren(valorboolean(cModelos, 11));
             modelo.setIsnovelty(valorboolean(cModelos, 12));
             modelo.setOutlet(outlet);

             if (conFoto) {
                 // Recupera colores del producto
                 modelo.setColores(AccesoDB.recuperarListaColorModelo(context, modelo.getIDSAP(), modelo.getOutlet()));
                 Log.v("ROLY.DatabaseHelper", "Color " + modelo.getColores().size());
             }

             // The object that prepararFiltros returns is the one stored in the list.
             listaModelos.add(modelo.prepararFiltros(modelo));
         }

     } catch (Exception e){
     }

     return listaModelos;
 }


 /**
  * Returns the first model with this IDSAP. The left join keeps a model without an info row, with
  * null name, description, composition and observation. It returns null when there is no match or
  * the query fails.
  */
 public Modelo recuperarModelo(String idsap){
     Cursor cModelo;
     StringBuffer cModeloSQLParams = new StringBuffer();

     try {
         cModeloSQLParams.append("select m._id, m.CODE,m.IDSAP, m.FAMILIE, m.GENDER, mi.name, mi.description, mi.composition, mi.observation, m.ISFORCHILDREN, m.ISNOVELTY from s4hana_models m left join models_info mi on m.code = mi.code where m.IDSAP = ").append(literalSQL(idsap)).append(" ");

         cModelo = bd.rawQuery(cModeloSQLParams.toString(), null);

         while(cModelo.moveToNext()) {
             Modelo modelo = new Modelo();

             modelo.setId(cModelo.getLong(0));
             modelo.setCode(cModelo.getString(1));
             modelo.setIDSAP(cModelo.getString(2));
             modelo.setFamilie(cModelo.getString(3));
             modelo.setGender(cModelo.getString(4));
             modelo.setName(cModelo.getString(5));
             modelo.setDescription(cModelo.getString(6));
             modelo.setComposition(cModelo.getString(7));
             modelo.setObservation(cModelo.getString(8));
             modelo.setIsforchildren(valorboolean(cModelo, 9));
             modelo.setIsnovelty(valorboolean(cModelo, 10));

             return modelo;
         }

     } catch (Exception e){

     }

     return null;
 }

 // Primera imagen del modelo del tipo indicado
 public ModeloContenido recuperarModeloContenidoInicial(String codeModelo, String type) {
     Cursor cContenido = null;
     StringBuffer cContenidoSQL = new StringBuffer();
     ModeloContenido modeloContenido = null;

     try {
         // Ordered by INDX so that the first row is the lowest-indexed image of that type. Only
         // that row is mapped; null means there is none.
         cContenidoSQL.append("select CODE, TYPE,URL from models_images mi where mi.code = ").append(literalSQL(codeModelo)).append(" ")
                 .append("and mi.type = ").append(literalSQL(type)).append(" ")
                 .append("order by mi.indx ");

         Log.v("ROLY.DatabaseHelper", "recuperarModeloContenidoInicial " + cContenidoSQL.toString());

         cContenido = bd.rawQuery(cContenidoSQL.toString(), null);
         while (cContenido.moveToNext()) {
             modeloContenido = new ModeloContenido();
             modeloContenido.setCode(cContenido.getString(0));
             modeloContenido.setType(cContenido.getString(1));
             modeloContenido.setUrl(cContenido.getString(2));
             return modeloContenido;
         }
     } catch (Exception e) {

     }

     return null;
 }


//______________________________________________________________INICIO PRODUCTO_______________________________________________________//
 private Foto recuperarImagenProducto(boolean uniImagen, boolean pack, String codeModelo, String family, String gender, String color, Boolean outlet, Boolean uncatalog, String strBusqueda){
     Cursor cProductos = null;
     StringBuffer cProductosSQLParams = new StringBuffer();
     Foto producto = null;

     cProductosSQLParams.append("select m.CODE, m.IDSAP, mi.URL , mi.type from s4hana_models m " +
             " inner join models_images mi on mi.CODE = m.IDSAP and TYPE = 'Image_Product' " +
             "where m.IDSAP = ").append(literalSQL(codeModelo))
             .append(UtilApp.stringNoNula(color) ? " and mi.color = ?" : "")
             .append(" group by m.CODE order by 1");

     Log.v("ROLY.DatabaseHelper", "recuperarImagenProducto " + " codeModelo " + codeModelo + " " + cProductosSQLParams.toString());

     cProductos = bd.rawQuery(cProductosSQLParams.toString(), UtilApp.stringNoNula(color) ? new String[]{color} : null);
     producto = new Foto();

     while(cProductos.moveToNext()) {
         producto.setCode(cProductos.getString(0));
         producto.setIDSAP(cProductos.getString(1));
         producto.setImageurl(cProductos.getString(2));
         producto.setType("Image_Product");

         if(producto.getImageurl() != null) return producto;
     }

     return null;
 }

 /**
  * Builds one of three product queries. uniImagen wins over forCount and selects the lowest
  * product code per image URL. The inner join to an Image_Product image of the same model and
  * colour means a product without such an image never appears in any form. For example, codeModelo
  * "M1" with colour "C1" gives "where p.model = 'M1' and p.color = 'C1' ".
  */
 private String generarStmtProducto(boolean forCount,boolean uniImagen,String codeModelo, String family, String gender, String color, Boolean outlet, Boolean uncatalog, String strBusqueda) {
     StringBuffer cProductosSQLParams = new StringBuffer();

     if (codeModelo != null && codeModelo.length() > 0) {
         if (cProductosSQLParams.length()>0) {
             cProductosSQLParams.append("and ");
         }

         cProductosSQLParams.append("p.model = ").append(literalSQL(codeModelo)).append(" ");
     }

     if (outlet != null) {
         if (cProductosSQLParams.length()>0) {
             cProductosSQLParams.append("and ");
         }

         cProductosSQLParams.append("p.isoutlet = ").append(outlet ? "1" : "0").append(" ");
     }

     if (uncatalog != null) {
         if (cProductosSQLParams.length()>0) {
             cProductosSQLParams.append("and ");
         }

         cProductosSQLParams.append("p.uncatalog = ").append(uncatalog ? "1" : "0").append(" ");
     }

     if (color != null && color.length() > 0) {
         if (cProductosSQLParams.length()>0) {
             cProductosSQLParams.append("and ");
         }

         cProductosSQLParams.append("p.color = ").append(literalSQL(color)).append(" ");
     }

     // Family and gender are model attributes, so they are checked through an EXISTS subquery on
     // s4hana_models linked by p.model = m.IDSAP.
     boolean tiene_family = family != null && family.length() > 0;
     boolean tiene_gender = gender != null && gender.length() > 0;

     if (tiene_family || tiene_gender) {
         if (cProductosSQLParams.length()>0) {
             cProductosSQLParams.append("and ");
         }

         cProductosSQLParams.append("exists (select distinct 1 from s4hana_models m ");
         cProductosSQLParams.append("where p.model = m.IDSAP ");

         if (tiene_family) {
             cProductosSQLParams.append("and m.familie = ").append(literalSQL(family)).append(" ");
         }

         if (tiene_gender) {
             // The buffer always holds the EXISTS prefix by now, so "and " is always added before
             // the gender condition.
             if (cProductosSQLParams.length()>0) {
                 cProductosSQLParams.append("and ");
             }
             // Unlike generarStmtModelo, there is no "HO" case here, so "HO" matches only that
             // exact gender code.
             if("FORCHILDREN".equals(gender))
                 cProductosSQLParams.append("m.ISFORCHILDREN = 1 ");

             else if("NOVELTY".equals(gender))
                 cProductosSQLParams.append("m.ISNOVELTY = 1 ");

             else
                 cProductosSQLParams.append("m.gender = " + literalSQL(gender) + " ");
         }

         cProductosSQLParams.append(") ");
     }

     // Filtrar por cadena de caracteres
     if (strBusqueda != null && strBusqueda.length() > 0) {
         if (cProductosSQLParams.length() > 0) {
             cProductosSQLParams.append("and ");
         }

         // Escapar las comillas simples del texto buscado
         String busqueda = strBusqueda.replace("'", "''");

         cProductosSQLParams.append("(p.CODE like '%").append(busqueda).append("%' ");
         cProductosSQLParams.append("or ");
         cProductosSQLParams.append("p.NAME like '%").append(busqueda).append("%') ");
     }

     StringBuffer cProductosSQL = new StringBuffer();

     if(uniImagen){
         cProductosSQL.append("select min(p.code), mi.URL ");
     }else if(forCount){
         cProductosSQL.append("select count(*) ");
     } else {
         cProductosSQL.append("select p._id, p.CODE, p.MODEL, p.SIZE, p.COLOR, p.NAME, mi.URL, p.MEASURES, p.ISOUTLET, p.UNCATALOG ");
     }

     cProductosSQL.append("from s4hana_products p " +
             " inner join models_images mi on mi.CODE = p.MODEL and mi.COLOR = p.COLOR and mi.type = 'Image_Product' ");

     if (cProductosSQLParams.length()>0) {
         cProductosSQL.append("where ").append(cProductosSQLParams);
     }

     if(uniImagen){
         cProductosSQL.append("group by mi.URL order by 1 ");
     } else {
         cProductosSQL.append("order by p.code ");
     }

     Log.v("ROLY.DatabaseHelper", "generarStmtProducto "+" codeModelo "+codeModelo+" "+cProductosSQL.toString());

     return cProductosSQL.toString();

 }

 /**
  * Recupera del producto el valor de pack o box mas repetido.
  * @param modelo
  * @param boxPack -> true == box, false == pack
  * @return modelo
  */
 public Modelo recuperarPackBoxProducto(Modelo modelo, boolean boxPack, Boolean outlet) {
     Cursor cProductos = null;
     StringBuffer cProductosSQL;
     StringBuffer cPackBoxSQLParams;

     try {

         cPackBoxSQLParams = new StringBuffer();
         String box_pack;
         if(boxPack){
             box_pack = "box";
         }else{
             box_pack = "pack";
         }
         String codeModelo=modelo.getIDSAP();
         if (codeModelo != null && codeModelo.length() > 0) {
             if (cPackBoxSQLParams.length()>0) {
                 cPackBoxSQLParams.append("and ");
             }

             cPackBoxSQLParams.append("p.model = ").append(literalSQL(codeModelo)).append(" ");
         }

         if (outlet != null) {
             if (cPackBoxSQLParams.length()>0) {
                 cPackBoxSQLParams.append("and ");
             }

             cPackBoxSQLParams.append("p.isoutlet = ").append(outlet ? "1" : "0").append(" ");
         }
         cProductosSQL = new StringBuffer();
         // The column name is inserted directly into the SQL, so only the two fixed values "box"
         // and "pack" can reach this point.
         cProductosSQL.append("select "+box_pack+", count("+box_pack+")");

         cProductosSQL.append("from s4hana_products p ");

         if (cPackBoxSQLParams.length()>0)
             cProductosSQL.append("where ").append(cPackBoxSQLParams);


         cProductosSQL.append("group by ").append(box_pack);

         cProductosSQL.append(" order by count("+box_pack+")");
         // Orders by count descending, then by _id, and keeps the first row. With GROUP BY, the
         // _id compared is that of one row from each group.
         cProductosSQL.append(" DESC, _id ASC limit 1 ");

         Log.v("ROLY.DatabaseHelper", "recuperarPackBoxProducto " +cProductosSQL.toString()  );
         cProductos = bd.rawQuery(cProductosSQL.toString(), null);

         while(cProductos.moveToNext()) {
             if(boxPack) {
                 modelo.setUnitsBox(cProductos.getInt(0));
                 return modelo;
             }else {
                 modelo.setUnitsPack(cProductos.getInt(0));
             }
         }

     } catch (Exception e) {
     }

     return modelo;
 }


 // ===============================  INICIO    Image_Outlets  ===============================//
 public Foto recuperarImagenModeloOutlet(String id_modelo, String family, String gender, String color, Boolean outlet, Boolean uncatalog, String strBusqueda) {
     return recuperarImagenProducto(false, false, id_modelo, family, gender, color, outlet, uncatalog, strBusqueda);
 }

 /**
  * Maps the ten columns of the full form of generarStmtProducto, in product-code order. On an
  * error, the rows read so far are returned.
  */
 public List<Producto> recuperarListaProducto(String codeModelo, String family, String gender, String color, Boolean outlet, Boolean uncatalog, String strBusqueda){
     List<Producto> listaProductos = new ArrayList<Producto>();
     Cursor cProductos=null;

     try {
         cProductos = bd.rawQuery(generarStmtProducto(false,  false, codeModelo, family, gender, color, outlet, uncatalog, strBusqueda),null);

         while(cProductos.moveToNext()) {
             Producto producto = new Producto();

             producto.setId(cProductos.getLong(0));
             producto.setCode(cProductos.getString(1));
             producto.setModel(cProductos.getString(2));
             producto.setSize(cProductos.getString(3));
             producto.setColor(cProductos.getString(4));
             producto.setName(cProductos.getString(5));
             producto.setImageurl(cProductos.getString(6));
             producto.setMeasures(cProductos.getString(7));
             producto.setIsoutlet(valorboolean(cProductos, 8));
             producto.setUncatalog(valorboolean(cProductos, 9));

             listaProductos.add(producto);
         }


     } catch (Exception e){
     }

     return listaProductos;
 }

 // selecciona la talla grande mayor que tenga el color	
 public String recuperarMaxTallaGrande(String codeModelo, String color, boolean outlet) {
     Cursor cTallas = null;
     StringBuffer cTallasSQL;
     
     try {
         cTallasSQL = new StringBuffer("select description, max(s.code) maxTallaGrande from s4hana_products p ");   
         cTallasSQL.append("inner join sizes s on p.SIZE = s.CODE ");  
         cTallasSQL.append("where p.model= ").append(literalSQL(codeModelo)).append(" ");    
         cTallasSQL.append("and p.isOutlet = ").append(outlet ? "1" : "0").append(" ");
         if(UtilApp.stringNoNula(color)) {
        	 cTallasSQL.append("and p.color = ").append(literalSQL(color)).append(" ");
         }
         cTallasSQL.append("and s.code in ('06', '07','08') ");  
         cTallasSQL.append("group by model, color ");
         
         Log.v("ROLY.DatabaseHelper", "recuperarMaxTallaGrande "+" " + cTallasSQL.toString());
         
         cTallas = bd.rawQuery(cTallasSQL.toString(), null);

         while (cTallas.moveToNext()) {
             return cTallas.getString(0);
         }
     } catch (Exception e){
     }
     return "";
 }

 // indica si alguna talla del color es de niño	
 public boolean recuperarIsForChildren(String codeModelo, String color, boolean outlet) {
     Cursor cTallas = null;
     StringBuffer cTallasSQL;
     
     try {
         // Adds up the ISFORCHILDREN flags of all sizes sold for this model, colour and outlet
         // state. Any child size makes the sum positive, and the result is returned as the text
         // 'true' or 'false', which parseBoolean reads.
         cTallasSQL = new StringBuffer("select case when sum(s.isforchildren)  > 0 then 'true' else 'false' end from s4hana_products p ");   
         cTallasSQL.append("inner join sizes s on p.size = s.code ");  
         cTallasSQL.append("where p.model= ").append(literalSQL(codeModelo)).append(" ");
         cTallasSQL.append("and p.color= ").append(literalSQL(color)).append(" ");
         cTallasSQL.append("and p.isoutlet = '").append(convertirBooleanEnIntBD(outlet)).append("' ");
         cTallasSQL.append("group by model, color ");
         
         Log.v("ROLY.DatabaseHelper", "recuperarIsForChildren "+" " + cTallasSQL.toString());
         
         cTallas = bd.rawQuery(cTallasSQL.toString(), null);
         while (cTallas.moveToNext()) {
        	return Boolean.parseBoolean(cTallas.getString(0));
         }
     } catch (Exception e){
    	 
     }
     
     // Also returned when no product matches, because the GROUP BY then yields no row.
     return false;
 }

 // selecciona las tallas que tenga el color	
 public ArrayList<Talla> recuperarTallas(Modelo modelo, String color, int isForChildren) {
     ArrayList<Talla> listaTallas = null;
     Cursor cTallas = null;
     StringBuffer cTallasSQL;
     
     try {
        boolean isOutlet = modelo.isOutlet();
        String codigoModelo = modelo.getIDSAP();

     	listaTallas = new ArrayList<Talla>();
        cTallasSQL = new StringBuffer("SELECT DISTINCT s.ISFORCHILDREN, s.description from s4hana_products p ");
        cTallasSQL.append("inner join sizes s on p.SIZE = s.CODE ");
        cTallasSQL.append("where p.model= ").append(literalSQL(codigoModelo)).append(" ");
        cTallasSQL.append("and p.isOutlet = ").append(isOutlet ? "1" : "0").append(" ");
        
        if(isForChildren == Talla.ADULTO) {
        	cTallasSQL.append("and s.ISFORCHILDREN = 0 ");
        } else if (isForChildren == Talla.NINNO) {
        	cTallasSQL.append("and s.ISFORCHILDREN = 1 ");
        }
        
        if(UtilApp.stringNoNula(color)) {
        	 cTallasSQL.append("and p.color = ").append(literalSQL(color)).append(" ");
        }
        
        cTallasSQL.append("ORDER BY s.ISFORCHILDREN, s.ORDEN");

        Log.v("ROLY.DatabaseHelper", "recuperar tallas "+" " + cTallasSQL.toString());
        
        cTallas = bd.rawQuery(cTallasSQL.toString(), null);
        while (cTallas.moveToNext()) {
            Talla talla = new Talla();
            
            talla.setIsForChildren(cTallas.getString(0));
            talla.setDescription(cTallas.getString(1));
            listaTallas.add(talla);
		}
     } catch (Exception e) {
         return null;
     }

     return listaTallas;
 }
/*____________________________  FIN PRODUCTO  ____________________________*/

 public Ayuda recuperarAyuda (String code){
     Cursor cAyuda = null;
     StringBuffer cAyudaSQL;

     try {
         cAyudaSQL = new StringBuffer("SELECT tittle, help FROM app_help where code= ");
         cAyudaSQL.append(literalSQL(code)).append(" ");

         cAyuda = bd.rawQuery(cAyudaSQL.toString(), null);
         while (cAyuda.moveToNext()) {
             return new Ayuda(cAyuda.getString(0),cAyuda.getString(1));
         }
     } catch (Exception e) {
     }
     return null;
 }


 /**
  * NULL reads as false, and only 1 reads as true, so a stored 2 gives false.
  */
 private boolean valorboolean(Cursor c, int i) {
     return c.isNull(i)?false:c.getInt(i)==1;
 }

 private Boolean valorBoolean(Cursor c, int i) {
     return c.isNull(i)? null: c.getInt(i)==1;
 }

 /**
  * Keeps NULL as null instead of the 0 that getInt would return.
  */
 private Integer valorInteger(Cursor c, int i) {
     return c.isNull(i)? null: c.getInt(i);
 }

 /**
  * Picks one image in this order. With a colour or the outlet flag, it tries the product image
  * first. Otherwise, or if that finds nothing, it tries Image_Child first for children, then
  * Image_Adult, and for adults Image_Child last. A result from the model tables is marked "MOD".
  * Errors from the product-image query are not caught here.
  */
 public Foto recuperarImagenModeloDetalle(Modelo modelo, String color, Boolean isForChildren, boolean recuperarColorDeModelo, boolean isOutlet) {
     Foto imagenModeloDetalle = null;
     Foto imagenModeloOutlet = null;
     String id_modelo = modelo.getIDSAP();

     // When neither a colour nor the outlet flag is set, the product image is skipped entirely and
     // only model images are considered.
     if(UtilApp.stringNoNula(color) || isOutlet) {
         imagenModeloOutlet = recuperarImagenModeloOutlet(id_modelo, null, null, color, null, null, null);
     }

     if(imagenModeloOutlet == null) {

         ModeloContenido modeloContenido = null;

         boolean esNino = isForChildren != null && isForChildren;

         if (esNino) {
             modeloContenido = recuperarModeloContenidoInicial(id_modelo,"Image_Child");
         }

         if (modeloContenido == null) {
             modeloContenido = recuperarModeloContenidoInicial(id_modelo, "Image_Adult");
         }

         if (modeloContenido == null && !esNino) {
             modeloContenido = recuperarModeloContenidoInicial(id_modelo, "Image_Child");
         }

         if (modeloContenido != null) {
             imagenModeloDetalle = new Foto();
             imagenModeloDetalle.setCode(modeloContenido.getCode());
             imagenModeloDetalle.setImageurl(modeloContenido.getUrl());
             imagenModeloDetalle.setType("MOD");
         }
     } else {
         imagenModeloDetalle = imagenModeloOutlet;
     }

     return imagenModeloDetalle;
 }

 /**
  * Recupera la lista de colores de un modelo
  * @param id_modelo
  * @return
  */
 public List<Foto> recuperarListaColorModelo(String id_modelo, Boolean outlet) {
     List<Foto> listaColores = new ArrayList<Foto>();
     Cursor cColores = null;
     StringBuffer cColoresSQL;

     try {
         cColoresSQL = new StringBuffer("select  c._id, c.CODE, c.DESCRIPTION, c.ORDEN, c.HEXCODE, c.COMPHEXCODE");
         cColoresSQL.append(" from s4hana_models m ");
         cColoresSQL.append(" inner join  s4hana_products p ");
         cColoresSQL.append(" on m.IDSAP = p.model");
         cColoresSQL.append(" inner join colors c on c.code = p.color and ");
         // AND binds tighter than OR here, so this reads as "has a plain hex code, or has a
         // combined one".
         cColoresSQL.append("  (hexcode is not null and hexcode <> ''  or  c.comphexcode is not null and c.comphexcode <> '')");

         cColoresSQL.append("where m.IDSAP = ").append(literalSQL(id_modelo)).append(" ");
         cColoresSQL.append("and p.isoutlet = ").append(outlet ? "1" : "0").append(" ");
         cColoresSQL.append("group by c._id, c.CODE, c.DESCRIPTION, c.ORDEN, c.HEXCODE order by c.orden ");

         Log.v("ROLY.DatabaseHelper", "recuperar color modelo "+" "+cColoresSQL.toString());
         cColores = bd.rawQuery(cColoresSQL.toString(), null);
         while (cColores.moveToNext()){
             Foto color = new Foto();
             color.setId(cColores.getLong(0));
             color.setCode(cColores.getString(1));
             color.setDescription(cColores.getString(2));
             color.setOrden(valorInteger(cColores, 3));
             recuperarColor(color, cColores.getString(4), cColores.getString(5));
             listaColores.add(color);
         }

     } catch (Exception e){

     }

     return listaColores;
 }

 /**
  * The loop maps every matching row and keeps the last one. With no ORDER BY, which row that is
  * depends on SQLite. It returns null when no image of that type exists.
  */
 private Foto recuperarImagenPrincipal(String codeModelo, String codeTipoImagen){
     String strsql="Select CODE, TYPE, URL, COLOR from models_images where code = "+literalSQL(codeModelo)+" and TYPE ="+literalSQL(codeTipoImagen);
     Log.v("ROLY.DatabaseHelper", "recuperarImagenPrincipal "+strsql);
     Cursor cursorImghd = bd.rawQuery(strsql, null);
     Foto imagen = null;

     if (cursorImghd.getCount() > 0){
         while(cursorImghd.moveToNext()) {
             imagen = new Foto();
             imagen.setCode(cursorImghd.getString(0));
             imagen.setType(cursorImghd.getString(1));
             imagen.setImageurl(cursorImghd.getString(2));
             imagen.setCodeColor(cursorImghd.getString(3));
         }
     }
     return imagen;
 }

 /**
  * Appends to the four caller-owned collections and never clears them. Rows are sorted by Detail,
  * Views (grouped per colour in the map), Others and Product, in INDX order. Afterwards, the
  * video, adult and child images are placed first in listaImagenModeloOtros. For example, with
  * video V, adult A and child C for a non-children model, the list starts [V, A] and C goes to the
  * detail list.
  */
 public void recuperarListaImagenModelo (String codeModelo, String genero, ArrayList<Foto> listaImagenModeloOtros,
                                         Map<String, List<Foto>> mapaVistas, ArrayList<Foto> listaImagenModeloDetalle,
                                         ArrayList<Foto> listaImagenModeloProducto){
     try {
         Foto imagenModeloOtros;
         String strsql =
                 "SELECT mi.CODE, mi.TYPE, mi.URL, mi.color,\n" +
                         "       (SELECT c.description FROM colors c WHERE c.code = mi.color LIMIT 1) AS color_desc\n" +
                         "FROM models_images mi\n" +
                         "WHERE mi.code = " + literalSQL(codeModelo) + " \n" +
                         "AND mi.TYPE IN ('Image_Others','Image_Detail','Image_Product','Image_Views')\n" +
                         "ORDER BY mi.INDX";
         Log.v("ROLY.DatabaseHelper", "recuperarListaImagenModelo " + strsql);

         Cursor cursorImghd = bd.rawQuery(strsql, null);

         Foto imagenAdulto=null;
         Foto imagenNinho=null;

         while (cursorImghd.moveToNext()) {
             Foto imagen = new Foto();
             imagen.setCode(cursorImghd.getString(0));
             imagen.setType(cursorImghd.getString(1));
             imagen.setImageurl(cursorImghd.getString(2));
             imagen.setCodeColor(cursorImghd.getString(3));
             imagen.setColorDescription(cursorImghd.getString(4));

             switch (imagen.getType()) {
                 case "Image_Detail":
                     listaImagenModeloDetalle.add(imagen);
                     break;
                 case "Image_Views":
                     // The map must be mutable. Each colour code gets its own list, created on the
                     // first view image of that colour.
                     mapaVistas.computeIfAbsent(imagen.getCodeColor(), k -> new ArrayList<>()).add(imagen);
                     break;
                 case "Image_Others":
                     listaImagenModeloOtros.add(imagen);
                     break;
                 case  "Image_Product":
                     listaImagenModeloProducto.add(imagen);
                     break;
             }
         }

         imagenModeloOtros = recuperarImagenPrincipal(codeModelo, "Image_Video");
         imagenAdulto=recuperarImagenPrincipal(codeModelo, "Image_Adult");
         imagenNinho= recuperarImagenPrincipal(codeModelo, "Image_Child");

         int index =0;

         // index tracks the next insertion position, so the video stays ahead of the main image
         // when both exist.
         if(imagenModeloOtros != null) {
             listaImagenModeloOtros.add(index, imagenModeloOtros);
             index++;
         }
         // For children models the two main images trade places, so the child image is shown first
         // and the adult one moves to the detail list.
         if("FORCHILDREN".equals(genero) && imagenNinho != null){
             // Invertir si es niño con la finalidad de que se vea el la imagen de niño
             Foto temp=imagenAdulto;
             imagenAdulto=imagenNinho;
             imagenNinho=temp;
         }

         if(imagenAdulto != null) {
             listaImagenModeloOtros.add(index, imagenAdulto);
             if(imagenNinho != null) listaImagenModeloDetalle.add(imagenNinho);
         }
         else if(imagenNinho != null) listaImagenModeloOtros.add(index, imagenNinho);

     }catch (Exception e){
         Log.v("ROLY.DatabaseHelper", "recuperarListaImagenModelo " + e.toString());
     }
 }


 /**
  * Returns one product image per colour, ordered by the colour's ORDEN. Each entry runs two extra
  * queries: recuperarIsForChildren and recuperarMaxTallaGrande, so the work grows with the number
  * of colours. outlet must be non-null, or unboxing throws and an empty list is returned.
  */
 public ArrayList<Foto> recuperarListaImagenProducto(String codeModelo, Boolean outlet){
     ArrayList<Foto> listaProductos;
     listaProductos = new ArrayList<Foto>();
     Foto producto = null;

     try {
         String strsql = "select p.code,mi.URL, c.CODE, c.DESCRIPTION, c.ORDEN\n" +
                 "from models_images mi \n" +
                 "inner join s4hana_products p \n" +
                 "on p.MODEL = mi.CODE and mi.color = p.color \n" +
                 "inner join COLORS c\n" +
                 "on c.code = mi.color\n" +
                 "where TYPE = 'Image_Product' and mi.code = "+literalSQL(codeModelo)+" \n" +
                 "and ISOUTLET = "+(outlet ? "1" : "0")+" \n" +
                 "group by mi.color\n" +
                 " order by c.orden";

         Log.v("ROLY.DatabaseHelper", "recuperarListaImagenProducto "+strsql);
         Cursor cursorProductosHd = bd.rawQuery(strsql, null);

         while(cursorProductosHd.moveToNext()) {
             producto = new Foto();
             producto.setCode(cursorProductosHd.getString(0));
             producto.setImageurl(cursorProductosHd.getString(1));
             producto.setType("Image_Product");
             producto.setCodeColor(cursorProductosHd.getString(2));
             producto.setDescription(cursorProductosHd.getString(3));
             producto.setOrden(valorInteger(cursorProductosHd, 4));
             producto.setIsForChildren(recuperarIsForChildren(codeModelo, producto.getCodeColor(), outlet));
             producto.setMaxTallaGrande(recuperarMaxTallaGrande(codeModelo, producto.getCodeColor(), outlet));
             listaProductos.add(producto);
         }

     } catch (Exception e){
     }

     return listaProductos;
 }

 //  ______________________________ INICIO Categorias ______________________________

 private String generarStmtFiltrosCategoriasSubcategorias(Context context, String select, String where, String groupBy) {

	 String stmt_categoria=select+
             "  from  s4hana_models m \n" +
             "inner join models_categories  mc on mc.KMODELIDSAP = m.IDSAP \n" +
             "inner join models_categories mc1 on mc1.KMODELIDSAP = m.IDSAP \n" +
             "inner join categorie ca0 on (mc1.KCATEGORIEID = ca0.ID or mc1.KCATEGORIEID = ca1.ID or mc1.KCATEGORIEID = ca2.ID) and ca0.LEVELROLY = 0 and ca0.id <> 160 \n" +
             "left join categorie ca1 on ca0.Id= ca1.ROLYPARENTID and ca1.LEVELROLY = 1 \n" +
             "left join categorie ca2 on ca1.Id= ca2.ROLYPARENTID and ca2.LEVELROLY = 2 " + where + groupBy;

	 Log.v("ROLY.DatabaseHelper", "generarStmtFiltro " + stmt_categoria);

     return stmt_categoria;
 }

 /**
  * Builds a filter query from the type and the active filters. aplicarFiltro runs first because it
  * adds each filter's type to `tipos` as it writes the conditions, and from(tipos) then declares
  * the aliases those conditions use. Category aliases in the WHERE text pull in the category joins
  * when the FROM does not have them yet.
  */
 private String generarStmtComunFiltros (Context context, String select, String type, String where, String grupo, ArrayList <Filtro> filtros) {
     ArrayList<String> tipos=new ArrayList<String>();
     tipos.add(type);

     String where_filtrado = aplicarFiltro (context, tipos, where,filtros);
     String from_comun= "from s4hana_models m \n"+
                        "inner join s4hana_products p on m.IDSAP = p.MODEL\n"+
                         from(tipos);

     // Si hay alguna categoria se cambia el from para que incluya todas
     if ((where_filtrado.contains("ca0.id") || where_filtrado.contains("ca1.id") || where_filtrado.contains("mc.KCATEGORIEID")) && !from_comun.contains("ca0")) {
             from_comun = from_comun +
                     "inner join models_categories mc on mc.KMODELIDSAP = m.IDSAP\n" +
                     "inner join models_categories mc1 on mc1.KMODELIDSAP = m.IDSAP\n" +
                     "inner join categorie ca0 on (mc1.KCATEGORIEID = ca0.ID or mc1.KCATEGORIEID = ca1.ID or mc1.KCATEGORIEID = ca2.ID) and ca0.LEVELROLY = 0  \n" +
                     "left join categorie ca1 on ca0.Id= ca1.ROLYPARENTID and ca1.LEVELROLY = 1 \n" +
                     "left join categorie ca2 on ca1.Id= ca2.ROLYPARENTID and ca2.LEVELROLY = 2 \n";
     }

     String stmt_query = select+from_comun+where_filtrado+grupo;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ stmt_query);
     return stmt_query;
 }

 /**
  * modelos goes straight into `IN (...)`, so it must already be a comma-separated list of SQL
  * literals. GROUP BY m.IDSAP gives one row per model. The outlet flag and image URLs come from
  * one of that model's joined rows. Each model then triggers a colour lookup.
  */
 public ArrayList<Modelo> recuperarListaModeloPorFiltro(Context context, ArrayList<Filtro> filtros, String modelos){
     ArrayList<Modelo> listaModelos = new ArrayList<Modelo>();
     String select = "select  m._id, m.CODE, m.IDSAP, m.GENDER, mi.name,  m.ISFORCHILDREN, m.ISNOVELTY,outlet.isoutlet, adult.URL adult, childIm.URL childIm, product.URL product \n";
     String where = UtilApp.stringNoNula(modelos)?" where m.idsap in ("+modelos+")":"";
     Cursor cModelos;

     try {
         cModelos = bd.rawQuery(generarStmtComunFiltros(context,select,"Modelo", where, "group by m.IDSAP \n order by m.orden ", filtros),null);

         while(cModelos.moveToNext()) {
             Modelo modelo = new Modelo(context);

             modelo.setId(cModelos.getLong(0));
             modelo.setCode(cModelos.getString(1));
             modelo.setIDSAP(cModelos.getString(2));
             modelo.setGender(cModelos.getString(3));
             modelo.setName(cModelos.getString(4));
             modelo.setIsforchildren(valorboolean(cModelos, 5));
             modelo.setIsnovelty(valorboolean(cModelos, 6));
             modelo.setOutlet(valorboolean(cModelos, 7));
             modelo.setURL_adult(cModelos.getString(8));
             modelo.setURL_child(cModelos.getString(9));
             modelo.setURL_product(cModelos.getString(10));
             // Recupera colores del producto
             modelo.setColores(AccesoDB.recuperarListaColorModelo(context, modelo.getIDSAP(),modelo.getOutlet()));
             Log.v("ROLY.DatabaseHelper", "Color "+modelo.getColores().size());
             listaModelos.add(modelo);
         }

     } catch (Exception e){
     }

     return listaModelos;
 }


 /**
  * Reads columns by position, so the layout depends on the type. Every type starts with code and
  * name. TipoPrenda then has category id and name and subcategory id and name. SubCategoria then
  * has category id and name. Types containing "Color" then have HEXCODE and COMPHEXCODE. The count
  * is always last, as in "code, name, hex, comphex, count".
  */
 public  ArrayList<Filtro> recuperarFiltro(String cCategoriasSQL, String type) {

     ArrayList<Filtro> listaFiltros = null;
     Cursor cCategorias = null;

     try {

         listaFiltros = new ArrayList<Filtro>();

         cCategorias = bd.rawQuery(cCategoriasSQL,null);

         while(cCategorias.moveToNext()) {
             Filtro filtro = new Filtro();
             int i=0;

             filtro.setCodigo(cCategorias.getString(i++)); // 0
             filtro.setNombre(cCategorias.getString(i++)); // 1
             filtro.setTipoFiltro(type);

             if (type.equals("TipoPrenda")){
                 Filtro categoria = new Filtro();
                 categoria.setTipoFiltro("Categoria");
                 categoria.setCodigo(cCategorias.getString(i++)); // 2
                 categoria.setNombre(cCategorias.getString(i++)); // 3
                 filtro.setCategoria(categoria);

                 Filtro subcategoria = new Filtro();
                 subcategoria.setTipoFiltro("SubCategoria");
                 subcategoria.setCodigo(cCategorias.getString(i++)); // 4
                 subcategoria.setNombre(cCategorias.getString(i++)); // 5
                 subcategoria.setCategoria(filtro.getCategoria());
                 filtro.setSubcategoria(subcategoria);
             }

             if (type.equals("SubCategoria")){
                 Filtro categoria = new Filtro();
                 categoria.setTipoFiltro("Categoria");
                 categoria.setCodigo(cCategorias.getString(i++)); // 2
                 categoria.setNombre(cCategorias.getString(i++)); // 3
                 filtro.setCategoria(categoria);
             }
             if (type.contains("Color")){
                 Foto color = filtro.getFoto();
                 // Java evaluates arguments left to right, so HEXCODE is read before COMPHEXCODE.
                 // The codes are added to the Foto held by the filter.
                 recuperarColor(color, cCategorias.getString(i++), cCategorias.getString(i++));
             }

             int aciertos = cCategorias.getInt(i++);
             filtro.setContador(aciertos);
             listaFiltros.add(filtro);
         }
         cCategorias.close();

     } catch (Exception e){
     }

     return listaFiltros;
 }


 /**
  * Builds the join text for each type. tipos holds each type once because aplicarFiltro adds only
  * missing types. The contains checks stop types that share a join, such as Modelo and
  * CadenaBusqueda, or Modelo and Outlet, from declaring the same alias twice. Categoria and
  * SubCategoria add nothing here; generarStmtComunFiltros adds their joins.
  */
 private String from (ArrayList <String> tipos) {

     String from="";
     for (String tipo : tipos){
         switch (tipo){
             case "Modelo":
                 if (!from.contains("models_info")) {
                     from = from +
                             "inner join models_info mi on m.code = mi.code\n";
                 }
                 // The outlet join is a left join, so the row stays either way; outlet.isoutlet is
                 // 1 only when this product code also exists as an outlet product.
                 if (!from.contains("outlet.code") )from = from +
                         "left join s4hana_products outlet on outlet.code = p.code and outlet.ISOUTLET = 1  \n" ;
                 from = from +
                         "left join models_images adult on adult.code = m.idsap and  adult.type = 'Image_Adult' \n" +
                         "left join models_images childIm on childIm.code = m.idsap and  childIm.type = 'Image_Child' \n"+
                         "left join models_images product on product.code = m.idsap and  product.type = 'Image_Product' and product.color = p.color\n";
                   break;
             case "Reprocesos":
                 break;
             case "CadenaBusqueda":
                 if (!from.contains("models_info")) {
                     from = from +
                             "inner join models_info mi on m.code = mi.code\n";
                 }
                 if (!from.contains("genders")) {
                     from = from +
                             "inner join genders g on g.CODE = m.GENDER \n";
                 }
                 break;
             case "Talla":
                 from = from + "inner join sizes s on s.CODE = p.SIZE\n";
                 break;
             case "Color":
                 // A left join. The `c.CODE in` condition that aplicarFiltro adds still restricts
                 // rows to the selected colours.
                 from = from + "left join colors c on c.CODE = p.COLOR and c.HEXCODE is not null  and c.HEXCODE <> ''\n";
                 break;
             case "Novedad":
                 from = from + "left join s4hana_models novelty on novelty.IDSAP = m.IDSAP and novelty.isnovelty = 1 \n";
                 break;
             case "ColorCombinado":
                 from = from + "left join colors comp on comp.CODE = p.COLOR and comp.COMPHEXCODE is not null  and comp.COMPHEXCODE <> ''\n";
                 break;
             case "ParaNino":
                 from = from + "left join s4hana_models child on child.IDSAP = m.IDSAP and child.ISFORCHILDREN = 1 \n";
                 break;
             case "Genero":
                 if (!from.contains("genders")) {
                     from = from +
                             "inner join genders g on g.CODE = m.GENDER \n";
                 }
                 break;
             case "TipoPrenda":
                 if (!from.contains("ca0")) {
                     from = from +
                             "inner join models_categories mc on mc.KMODELIDSAP = m.IDSAP\n" +
                             "inner join models_categories mc1 on mc1.KMODELIDSAP = m.IDSAP\n" +
                             "inner join categorie ca0 on (mc1.KCATEGORIEID = ca0.ID or mc1.KCATEGORIEID = ca1.ID or mc1.KCATEGORIEID = ca2.ID) and ca0.LEVELROLY = 0  \n" +
                             "left join categorie ca1 on ca0.Id= ca1.ROLYPARENTID and ca1.LEVELROLY = 1 \n" +
                             "left join categorie ca2 on ca1.Id= ca2.ROLYPARENTID and ca2.LEVELROLY = 2 \n";
                 }
                 break;
             case "Outlet":
                 if (!from.contains("outlet.code")) {
                     from = from + "left join s4hana_products outlet on outlet.code = p.code and outlet.ISOUTLET = 1  \n";
                 }
                 break;
         }
     }

     return from;
 }

 /**
  * Adds a condition for each filter type and groups all category filters into one OR group placed
  * last. If filtros is null, where is returned unchanged, and the outlet restriction for
  * unidentified users is not applied either.
  */
 private String aplicarFiltro (Context context, ArrayList <String> tipos, String where, ArrayList <Filtro> filtros) {

     if (filtros != null) {
         boolean filtroOutlet = false;
         ArrayList<Filtro> categoriaFiltros = new ArrayList<Filtro>();

         for (Filtro filtro : filtros) {
             if (!tipos.contains(filtro.getTipoFiltro())){
                 tipos.add(filtro.getTipoFiltro());
             }
             switch (filtro.getTipoFiltro()){
                 case "Categoria":
                     categoriaFiltros.add(filtro);
                     break;
                 case "SubCategoria":
                     categoriaFiltros.add(filtro);
                     break;
                 case "TipoPrenda":
                     categoriaFiltros.add(filtro);
                     break;
                 case "Talla":
                     where =cadenaVaciaAND(where)+ "s.CODE in "+filtro.getWhereFiltrosActivos()+" \n";
                     break;
                 case "Color":
                     where = cadenaVaciaAND(where) +"c.CODE in "+filtro.getWhereFiltrosActivos()+" \n";
                     break;
                 case "ColorCombinado":
                     where =cadenaVaciaAND(where)+ "comp.CODE in "+filtro.getWhereFiltrosActivos()+" \n";
                     break;
                 case "CadenaBusqueda":
                     break;
                 case "Reprocesos":
                     break;
                 case "Novedad":
                     where = cadenaVaciaAND(where) +" m.isnovelty = 1 \n";
                     break;
                 case "ParaNino":
                     where = cadenaVaciaAND(where) + " m.ISFORCHILDREN = 1 \n";
                     break;
                 case "Genero":
                     where = cadenaVaciaAND(where) + "g.CODE in "+filtro.getWhereFiltrosActivos()+"\n ";
                     break;
                 case "Outlet":
                     filtroOutlet = true;
                     break;
             }
         }

         // Sin filtro de outlet, un usuario no identificado solo ve productos no outlet
         if (filtroOutlet) {
             where = cadenaVaciaAND(where) + " p.isoutlet = 1 \n";
         } else if (UtilApp.usuarioNoIdentificado(context)) {
             where = cadenaVaciaAND(where) + " p.isoutlet = 0 \n";
         }

         if (categoriaFiltros.size()>0){
             where = union (categoriaFiltros, where);
         }

     }
         return where;
 }

 /**
  * Joins the category filters with OR in one parenthesized group and adds it to the where text
  * with AND. For two filters the result is "(  X or Y) \n". The list must not be empty, because
  * the first element is read without a check.
  */
 private String union (ArrayList <Filtro> categoriaFiltros, String where) {
     Filtro filtro = categoriaFiltros.get(0);
     filtro.rellenarCadenas();
     String whereUnion = "(  "+montarCadena(filtro.getCadena1(), filtro.getCadena2(), filtro.getCodigo());
     for(int i=1;i<categoriaFiltros.size();i++) {
         filtro = categoriaFiltros.get(i);
         filtro.rellenarCadenas();

         whereUnion = whereUnion +
                 " or " +
                 montarCadena(filtro.getCadena1(), filtro.getCadena2(), filtro.getCodigo());
     }

     whereUnion = whereUnion + ") \n";


     where = cadenaVaciaAND(where) +
             whereUnion;

     return where;
 }

 /**
  * Concatenates cadena1, the code, a space and then cadena2 when present. For example, "A", "7"
  * and "B" give "A7 B".
  */
 private String montarCadena(String cadena1, String cadena2, String codigo) {
     // Pegar la 1
     cadena1 = cadena1 + codigo+" ";

     // Si hay concatenacion.. la hago!
     if (cadena2 != null) {
         cadena1 = cadena1+cadena2;
     }

     return cadena1;
 }

 /**
  * When where is empty or rejected by UtilApp.stringNoNula, the result is " where " and the
  * connector is dropped. For example, "" gives " where ", and " where x=1" gives " where x=1 and
  * ".
  */
 private String cadenaVacia (String where, String concatenacion) {

     if (UtilApp.stringNoNula(where)) {
         return where + concatenacion;
     }

         return " where ";
 }

 private String cadenaVaciaOR (String where) {
    return cadenaVacia (where, " or ");
 }

 private String cadenaVaciaAND (String where) {
     return cadenaVacia (where, " and ");
 }

 /**
  * Builds the top-level filter menu in three independent blocks: root categories with their counts
  * and subcategories, the novelty entry, and the outlet entry for identified users only. A failure
  * in one block keeps the entries the earlier blocks added. Each root category runs an extra
  * subcategory query.
  */
 public ArrayList<Filtro> recuperarFiltroCategorias(Context context, ArrayList<Filtro> filtros){
     ArrayList<Filtro> listaFiltros = new ArrayList<Filtro>();

     String select  =
             "select ca0.ID,ca0.NAME"+stmt_contador_filtro+
             "\n";

     try {
         // The join already excludes id 160; this WHERE clause repeats the exclusion.
         Cursor cCategorias = bd.rawQuery(generarStmtFiltrosCategoriasSubcategorias(context, select, "where ca0.id is not 160 ", "group by ca0.id"), null);

         while(cCategorias.moveToNext()) {
             Filtro categoria = new Filtro();
             categoria.setCodigo(cCategorias.getString(0));
             categoria.setNombre(cCategorias.getString(1));
             categoria.setContador(cCategorias.getInt(2));
             categoria.setSubcategorias(recuperarFiltroSubCategorias(context,categoria.getCodigo(), null));
             categoria.setTipoFiltro("Categoria");
             listaFiltros.add(categoria);
         }

     } catch (Exception e) {
     }

     try{
         String tipoFiltro = "Novedad";
         String select_novelty  =
                 "select 'NOVELTY'"+stmt_contador_filtro+
                 "\n";

         Cursor cCategoria=null;

         // from("Novedad") adds a left join to novelty models. HAVING novelty.isnovelty = 1 keeps
         // only the group of novelty models, so the result has at most one row with their count.
         cCategoria = bd.rawQuery(generarStmtComunFiltros (context,select_novelty,tipoFiltro,"", " group by novelty.isnovelty having novelty.isnovelty = 1", null),null);
         while(cCategoria.moveToNext()) {
             Filtro categoria = new Filtro();

             categoria.setCodigo(cCategoria.getString(0));
             categoria.setNombre(context.getString(R.string.label_genero_novedad));
             categoria.setContador(cCategoria.getInt(1));
             categoria.setTipoFiltro(tipoFiltro);

             listaFiltros.add(categoria);
         }

     } catch (Exception e){
     }

     if(!UtilApp.usuarioNoIdentificado(context)) {
         try{
             String nombreOutlet = context.getString(R.string.cab_coleccion_outlet);
             String tipoFiltro = "Outlet";
             // The outlet label from resources becomes the code column, inside single quotes.
             String select_outlet = "select '"+nombreOutlet+"'"+stmt_contador_filtro+
                     "\n";

             Cursor cCategoria=null;

             cCategoria = bd.rawQuery(generarStmtComunFiltros (context,select_outlet,tipoFiltro,"", " group by outlet.ISOUTLET having outlet.ISOUTLET = 1", null),null);
             while(cCategoria.moveToNext()) {
                 Filtro categoria = new Filtro();

                 categoria.setCodigo(cCategoria.getString(0));
                 categoria.setNombre(nombreOutlet);
                 categoria.setContador(cCategoria.getInt(1));
                 categoria.setTipoFiltro(tipoFiltro);

                 listaFiltros.add(categoria);
             }
         } catch (Exception e){
         }
     }

     return listaFiltros;
 }

 /**
  * Lists the level-1 children of the given root. Each child's count covers models linked to the
  * child or to one of its level-2 children. Rows without a child are dropped by the HAVING clause.
  */
 public ArrayList<Filtro> recuperarFiltroSubCategorias(Context context, String categoriesId, ArrayList<Filtro> filtrosActivos){
     ArrayList<Filtro> listaFiltros;
     String tipoFiltro = "SubCategoria";

     String select = "select ca1.ID,ca1.NAME, ca0.id, ca0.name "
             + stmt_contador_filtro +"\n";
     String where = "where ca1.rolyParentId = "+literalSQL(categoriesId) +" and (mc1.KCATEGORIEID = ca1.id or mc1.KCATEGORIEID = ca2.id)\n";

     String group_by =
           "group by ca1.id having ca1.id not null";

     listaFiltros = recuperarFiltro(
             generarStmtFiltrosCategoriasSubcategorias(context, select, where, group_by),tipoFiltro);

     return listaFiltros;
 }

 /**
  * Returns "" when there is no model list, so the filter counts then cover every product.
  */
 private String whereProductosModelosFiltrados(String modelos) {

     String whereProductosModelosFiltrados = "";

     if(UtilApp.stringNoNula(modelos)) {
         whereProductosModelosFiltrados = "where p.MODEL in ( "+modelos+")\n";
     }

     return whereProductosModelosFiltrados;
 }

 /**
  * Lists level-2 categories with a count of distinct linked models. It starts from
  * models_categories and needs no product join. With a model list, it counts only links that point
  * directly at a level-2 category.
  */
 public ArrayList<Filtro> recuperarFiltroTipoPrendas(Context context, String modelos){
     ArrayList<Filtro> listaFiltros;

     String select = "select ca2.ID,ca2.NAME, ca0.id, ca0.name, ca1.id, ca1.name,  count(DISTINCT mc1.KMODELIDSAP)\n" +
             "from models_categories mc1 \n" +
             "inner join categorie ca0 on (mc1.KCATEGORIEID = ca0.ID or mc1.KCATEGORIEID = ca1.ID or mc1.KCATEGORIEID = ca2.ID) and ca0.LEVELROLY = 0  \n" +
             "left join categorie ca1 on ca0.Id= ca1.ROLYPARENTID and ca1.LEVELROLY = 1 \n" +
             "left join categorie ca2 on ca1.Id= ca2.ROLYPARENTID and ca2.LEVELROLY = 2 \n";

     String where = "";
     if(UtilApp.stringNoNula(modelos)) {
         where = "where mc1.KMODELIDSAP in ("+modelos+")\n and mc1.KCATEGORIEID = ca2.id\n";
     }
     String group_by = "group by ca2.ID, ca2.NAME having ca2.ID not null";

     String query =select+where+group_by;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query);
     listaFiltros = recuperarFiltro(query,"TipoPrenda");
     return listaFiltros;
 }

 /**
  * One row per size with the number of distinct models that have a product in it. This is the
  * "code, name, count" layout that recuperarFiltro expects for "Talla".
  */
 public ArrayList<Filtro> recuperarFiltroTallas(Context context, String modelos){
     ArrayList<Filtro> listaFiltros;

     String select = "select s.CODE,s.DESCRIPTION"+stmt_contador_filtros_dinamicos+"\n";

     String from =  from_filtros_dinamicos+"inner join sizes s on s.CODE = p.SIZE\n";
     String where = whereProductosModelosFiltrados(modelos);
     String group_by ="group by s.CODE,s.DESCRIPTION\n";

     String query =select+from+where+group_by;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query);
     listaFiltros = recuperarFiltro(query,"Talla");
     return listaFiltros;
 }

 /**
  * Only colours with a plain hex code appear here, in ORDEN order. A colour that has both kinds of
  * code also appears in recuperarFiltroColoresCombinados.
  */
 public ArrayList<Filtro> recuperarFiltroColores(Context context, String modelos){
     ArrayList<Filtro> listaFiltros;

     String select = "select c.CODE,c.DESCRIPTION, c.HEXCODE, c.COMPHEXCODE"+stmt_contador_filtros_dinamicos+"\n";
     String from =  from_filtros_dinamicos+"inner join colors c on c.CODE = p.COLOR and c.HEXCODE is not null  and c.HEXCODE <> ''\n";
     String where = whereProductosModelosFiltrados(modelos);
     String group_by ="group by c.CODE having c.code is not null order by c.ORDEN";

     String query =select+from+where+group_by;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query);
     listaFiltros = recuperarFiltro(query,"Color");
     return listaFiltros;
 }

 /**
  * The same layout as recuperarFiltroColores, taken from colours with a combined hex code.
  * recuperarColor splits that code on "/".
  */
 public ArrayList<Filtro> recuperarFiltroColoresCombinados(Context context, String modelos){
     ArrayList<Filtro> listaFiltros;

     String select = "select comp.CODE,comp.DESCRIPTION, comp.HEXCODE, comp.COMPHEXCODE"+stmt_contador_filtros_dinamicos+"\n";
     String from = from_filtros_dinamicos+"inner join colors comp on comp.CODE = p.COLOR and comp.COMPHEXCODE is not null  and comp.COMPHEXCODE <> ''\n";
     String where =whereProductosModelosFiltrados(modelos);
     String group_by ="group by comp.CODE having comp.code is not null order by comp.ORDEN";

     String query =select+from+where+group_by;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query);
     listaFiltros = recuperarFiltro(query,"ColorCombinado");
     return listaFiltros;
 }

 /**
  * Lists genders with the number of distinct models for each. Then it adds one "ParaNino" entry
  * counting models flagged for children, if there are any. That entry is built in a separate try
  * block, so its failure keeps the gender list.
  */
 public ArrayList<Filtro> recuperarFiltroGeneros(Context context, String modelos){
     ArrayList<Filtro> listaFiltros;
     String select = "select g.CODE,g.DESCRIPTION, count(DISTINCT m.IDSAP)\n" +
            "from s4hana_models m\n" +
            "inner join genders g on g.CODE = m.GENDER\n";

     String where =UtilApp.stringNoNula(modelos)?
             "where m.IDSAP in ( "+modelos+")\n":"";
     String group_by = "group by g.CODE,g.DESCRIPTION";

     String query =select+where+group_by;
     Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query);
     listaFiltros = recuperarFiltro(query,"Genero");

     try{
         String tipoFiltro = "ParaNino";
         String select_nino  =
                 "select 'FORCHILDREN'"+stmt_contador_filtros_dinamicos+
                 "\n";

         String from_nino = from_filtros_dinamicos+
                 "inner join s4hana_models child on child.IDSAP = p.MODEL and child.ISFORCHILDREN = 1 " ;

         String group_by_nino = "group by child.ISFORCHILDREN having child.ISFORCHILDREN = 1";

         String query_nino =select_nino+from_nino+whereProductosModelosFiltrados(modelos)+group_by_nino;
         Log.v("ROLY.DatabaseHelper", "generarStmtFiltro "+ query_nino);

         Cursor cCategoria=null;

         cCategoria = bd.rawQuery(query_nino,null);
         while(cCategoria.moveToNext()) {
             Filtro categoria = new Filtro();

             categoria.setCodigo(cCategoria.getString(0));
             categoria.setNombre(context.getString(R.string.label_genero_para_ninno));
             categoria.setContador(cCategoria.getInt(1));
             categoria.setTipoFiltro(tipoFiltro);

             listaFiltros.add(categoria);
         }

     } catch (Exception e){
     }

     return listaFiltros;
 }

 private int convertirBooleanEnIntBD(boolean val) {
     return val ? 1 : 0;
 }

 /**
  * Quotes a value as an SQL string literal and doubles any single quotes, so "a'b" becomes
  * "'a''b'". null becomes the bare word null, and a condition such as "= null" then matches no
  * row.
  */
 private String literalSQL(String valor) {
     return valor == null ? "null" : DatabaseUtils.sqlEscapeString(valor);
 }


 /**
  * Selects a fixed set of nine category codes with an explicit order from 0 to 8. Because the IN
  * list names the same codes, the ELSE fallback to ROLYBRANCHORDER never applies here.
  */
 private String generarStmtCategoriaBanner() {

     String rolyBrachOrder= "case "+
             " when code = 'cam_po' then 0"+
             " when code = 'sud_cha' then 1"+
             " when code = 'coats' then 2"+
             " when code = 'pol' then 3"+
             " when code = 'footwear' then 4"+
             " when code = 'sports' then 5"+
             " when code = 'highviz' then 6"+
             " when code = 'industry_services' then 7"+
             " when code = 'foot_wrk' then 8"+
             " else ROLYBRANCHORDER end as ORDEN";

     String select = "select id, CODE, NAME, DESCRIPTION, ROLYBRANCHORDER, ROLYPARENTID, LEVELROLY,  " +
             rolyBrachOrder + " from categorie c";

     String where = " where code in ('cam_po', 'sud_cha', 'coats', 'pol', 'footwear', 'sports', 'highviz', 'industry_services', 'foot_wrk') order by ORDEN ";
     String cCategoriasSQL = select+where;

     Log.v("ROLY.DatabaseHelper", "generarStmtCategoriaBanner select id, CODE, NAME, DESCRIPTION, ROLYBRANCHORDER, ROLYPARENTID, LEVELROLY,  " +
             "case  when code = 'cam_po' then 0 when code = 'sud_cha' then 1 when code = 'coats' then 2 when code = 'pol' then 3 when code = 'footwear' then 4 when code = 'sports' then 5" +
             " when code = 'highviz' then 6 when code = 'industry_services' then 7 when code = 'foot_wrk' then 8 " +
             "else ROLYBRANCHORDER end as ORDEN " +
             "from categorie c " +
             "where code in ('cam_po', 'sud_cha', 'coats', 'pol', 'footwear', 'sports', 'highviz', 'industry_services', 'foot_wrk') " +
             "order by ORDEN ");

     return cCategoriasSQL;
 }

 /**
  * Lists the children of categoriesId, excluding ids 148 and 160. Codes named in the CASE get the
  * fixed positions 0 to 9, and any other code is ordered by its own ROLYBRANCHORDER, so both kinds
  * of values are compared in one sort. The counting form leaves out the ORDER BY.
  */
 private String generarStmtCategoria(boolean conteo, int categoriesId) {
     StringBuffer cCategoriasSQLParams = new StringBuffer();

     String rolyBrachOrder= "case "+
             " when code = 'limited' then 0"+
             " when code = 'cam_po' then 1"+
             " when code = 'sud_cha' then 2"+
             " when code = 'coats' then 3"+
             " when code = 'pol' then 4"+
             " when code = 'sports' then 5"+
             " when code = 'footwear' then 6"+
             " when code = 'other_products' then 7"+
             " when code = 'rolyeco' then 8"+
             " when code = 'workwear' then 9"+
             " else ROLYBRANCHORDER end as ORDEN";

     if (cCategoriasSQLParams.length()>0) {
         cCategoriasSQLParams.append("and ");
     }
     cCategoriasSQLParams.append("ROLYPARENTID = ").append(categoriesId).append(" ");
     cCategoriasSQLParams.append("and ID not in (148,160)");

     StringBuffer cCategoriasSQL = new StringBuffer();
     if (conteo) {
         cCategoriasSQL.append("select count(*) ");
     } else {
         cCategoriasSQL.append("select id, CODE, NAME, DESCRIPTION, ROLYBRANCHORDER, ROLYPARENTID, LEVELROLY,  " + rolyBrachOrder + " ");
     }
     cCategoriasSQL.append("from categorie c ");
     if (cCategoriasSQLParams.length()>0) {
         cCategoriasSQL.append("where ").append(cCategoriasSQLParams);
     }

     if (!conteo) {
         cCategoriasSQL.append(" order by ORDEN ");
     }

     String query = cCategoriasSQL.toString();

     Log.v("ROLY.DatabaseHelper", "generarStmtCategoria " + query);

     return query;
 }

 /**
  * A non-numeric categoriesId makes parseInt throw, and the method then returns null, the same as
  * for a failed query.
  */
 public Long tamannoListaCategoria(String categoriesId, Boolean banner) {
     Cursor cCategorias=null;

     try {
         cCategorias = bd.rawQuery(generarStmtCategoria(true, Integer.parseInt(categoriesId)), null);

         while(cCategorias.moveToNext()) {
             return cCategorias.getLong(0);
         }
     } catch (Exception e){
     }

     return null;
 }

 /**
  * A null or empty id means parent 0. A level-0 category, or any row in banner mode, gets its
  * image from Categoria itself; other rows run recuperarURLSubcategoria. banner must be non-null,
  * or unboxing throws and an empty list is returned.
  */
 public List<Categoria> recuperarListaCategoria(Context context, String id, Boolean banner){
     List<Categoria> listaCategorias = new ArrayList<Categoria>();
     Cursor cCategorias=null;
     Log.v("ROLY.DatabaseHelper", "generarStmtCategoria " + id);
     int subCategoryId = 0;
     String strsql;
     if(UtilApp.stringNoNula(id)) subCategoryId = Integer.parseInt(id);

     try {
         if(banner) {
             strsql = generarStmtCategoriaBanner();
         }else{
             strsql = generarStmtCategoria(false, subCategoryId);
         }
         cCategorias = bd.rawQuery(strsql, null);

         while(cCategorias.moveToNext()) {
             Categoria categoria = new Categoria();

             categoria.setId(cCategorias.getLong(0));
             categoria.setCode(cCategorias.getString(1));
             categoria.setName(cCategorias.getString(2));
             categoria.setDescription(cCategorias.getString(3));
             categoria.setOrden(cCategorias.getString(4));
             categoria.setParentcode(cCategorias.getString(5));
             categoria.setLevelRoly(cCategorias.getString(6));
             if(categoria.getLevelRoly().equals("0") || banner){
                 categoria.setIsBanner(true);
                 categoria.recuperarImagenCategorias(context);
             }else {
                 categoria.setImageurl(recuperarURLSubcategoria(categoria.getId()));
             }
             // Id 160 is skipped only after its image lookup has run, so that lookup still happens
             // but the row is not listed.
             if(categoria.getId() == 160 ) continue;
             listaCategorias.add(categoria);
         }
     } catch (Exception e){
     }

     return listaCategorias;
 }

 /**
  * Returns the alphabetically smallest Image_Adult URL among models linked to the category or to
  * any category whose parent it is. MIN always yields one row, with NULL when nothing matches, so
  * the result is null in that case.
  */
 private String recuperarURLSubcategoria(long subcategoriaId) {
     String consulta = "SELECT MIN(mi.url) AS imagen_url \n" +
             "FROM categorie c \n" +
             "INNER JOIN models_categories mc ON mc.KCATEGORIEID = c.id \n" +
             "INNER JOIN models_images mi ON mi.code = mc.KMODELIDSAP AND mi.type = 'Image_Adult' \n" +
             "WHERE c.id =  " + subcategoriaId +  " or ROLYPARENTID = " + subcategoriaId;

     String url = null;

     Log.v("ROLY.DatabaseHelper", "recuperarURLSubcategoria " + consulta);

     Cursor cursor = null;

     try {
         cursor = bd.rawQuery(consulta, null);

         if (cursor.moveToFirst()) {
             url = cursor.getString(0);
         }
     } catch(Exception e) {
         e.printStackTrace();
     } finally {
         if (cursor != null) {
             cursor.close();
         }
     }

     return url;
 }

}
