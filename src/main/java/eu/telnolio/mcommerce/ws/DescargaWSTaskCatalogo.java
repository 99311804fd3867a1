/*
 * Downloads and imports the product catalog while driving the start-up progress display.
 * Construction starts a looping text animation and a timer-driven progress bar. execute then, on a
 * background thread, asks the web service for the catalog URL (or uses an injected local stream)
 * and loads it through AccesoDB. onPostExecute either shows an error with buttons and records it
 * to Crashlytics, or moves on to image loading and navigation. The field momento is shared state:
 * the import and the success path advance it, and the animation listener and the progress timers
 * read it to change text and to stop.
 */
package eu.telnolio.mcommerce.ws;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.app.BaseActivity;
import eu.telnolio.mcommerce.app.StartScreenActivity;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Catalog;
import eu.telnolio.mcommerce.data.dto.IdiomaModel;
import eu.telnolio.mcommerce.data.dto.TiemposWS;
import eu.telnolio.mcommerce.retrofit.RetrofitClient;
import eu.telnolio.mcommerce.retrofit.RetrofitService;
import eu.telnolio.mcommerce.util.UtilApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class DescargaWSTaskCatalogo extends AsyncTaskExecutorService<String, String, String> {
    /**
     * CodError son los valores que lleva ultimoResultado si hay error
     */
    public static final String COD_ERROR = "ERROR:";
    /**
     * Every error code starts with COD_ERROR, which is how isErrorUltimoResultado recognises a
     * failure.
     */
    public static final String ERROR_FILE = "ERROR:FILE";
    public static final String ERROR_TX = "ERROR:TX";
    public static final String ERROR_CANCEL = "ERROR:CANCEL";
    public static final String ERROR_BD = "ERROR:DB";
    public static final String ERROR_CATEGORIE_VACIA = "ERROR:CATEGORIE_VACIA";

    public String idioma = null;
    private ProgressBar barraProgreso = null;
    public String ultimoResultado = null;
    private String url = null;
    private InputStream iStreamLocal = null;
    private String ultimoTextoError = null;
    private String metodo = null;
    TiemposWS tiemposWS;
    private Response<List<Catalog>> response = null;
    // para controlar la parte del tiempo de final de la carga
    private static final int MOMENTO_DOWNLOADING=0;
    private static final int MOMENTO_IMPORTING=1;
    private static final int MOMENTO_LOADING_IMAGES=2;
    private static final int MOMENTO_NEUTRO=3;
    private static final int MOMENTO_FIN=4;
    /**
     * The phase moves from DOWNLOADING to IMPORTING when recargarCatalogo starts, then to NEUTRO
     * on the next animation repeat; on success it moves to LOADING_IMAGES and then FIN. Each
     * falsoProgreso timer stops once momento leaves the phase it was started in.
     */
    private int momento = MOMENTO_DOWNLOADING;
    private View holder;
    private TextView texto;
    private StartScreenActivity startScreenActivity =null;
    private TextView textLoadingDescription;
    private String textoLoading;
    private Context cxt;
    private IdiomaModel model;
    /**
     * Set only when idiomaAPP is non-empty; otherwise it stays null and is saved as null by
     * guardarInfoCargaCatalogo.
     */
    private String posIdioma;

    /**
     * holder must contain pbLoading, textLoadingPorcentaje and textLoadingDescription. The
     * constructor already starts the animation and the first timer for the download phase and
     * touches views, so it is expected to run on the main thread. When cxt is the start screen,
     * its image counter is reset so imagenesCargadas starts false.
     */
    public DescargaWSTaskCatalogo(Context cxt, View holder, IdiomaModel model) {
        super();
        this.cxt= cxt;
        idioma = model.idiomaBDD;
        this.holder=holder;
        barraProgreso=holder.findViewById(R.id.pbLoading);
        texto = holder.findViewById(R.id.textLoadingPorcentaje);
        if(UtilApp.stringNoNula(model.idiomaAPP)){
            posIdioma = Integer.toString(model.pos);
        }
        this.model = model;
        textLoadingDescription =holder.findViewById(R.id.textLoadingDescription);
        textoLoading = cxt.getString(R.string.catalog_downloading_database);
        animacion();
        falsoProgreso(momento);
        if(cxt instanceof StartScreenActivity){
            startScreenActivity = (StartScreenActivity)cxt;
            startScreenActivity.contadorImagenesInicio = 0;
        }
    }
    /**
     * Combines an endlessly reversing 0.2 to 0.5 alpha pulse of 900 ms with a slide animation. The
     * pulse's repeat callback is where phase changes become visible.
     */
    public void animacion(){
        AnimationSet animation = new AnimationSet(true);
        AlphaAnimation fadeOut = new AlphaAnimation(0.2f, 0.5f);
        fadeOut.setDuration(900);
        fadeOut.setRepeatCount(Animation.INFINITE);
        fadeOut.setRepeatMode(Animation.REVERSE);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each start or restart of the set resets the bar to 0 and shows the current
                // textoLoading.
                actualizarProgreso("0");
                textLoadingDescription.setText(textoLoading);
            }
            @Override
            public void onAnimationRepeat(Animation animacionRepetida) {
                // The import text is shown only once, because moving to NEUTRO stops further
                // matches. No new timer is started here; the download timer has already ended at
                // 100 once momento left DOWNLOADING.
                if(momento==MOMENTO_IMPORTING){
                    // rellenamos la BD
                    textLoadingDescription.startAnimation(animation);
                    textoLoading= cxt.getString(R.string.catalog_importing_database);
                    momento=MOMENTO_NEUTRO;

                }else if(momento == MOMENTO_LOADING_IMAGES){
                    textLoadingDescription.startAnimation(animation);
                    textoLoading= cxt.getString(R.string.catalog_loading_images);
                    momento=MOMENTO_FIN;
                    falsoProgreso(momento);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        animation.addAnimation(fadeOut);

        Animation inFromTop  = AnimationUtils.loadAnimation(cxt, R.anim.slide_right);
        animation.addAnimation(inFromTop);

        textLoadingDescription.startAnimation(animation);
    }
    public void setIStreamLocal(InputStream inputStream) {
        iStreamLocal= inputStream;
    }

    /**
     * Blocking Retrofit call, so it belongs on the background thread. Returns the url of the first
     * catalog entry, ERROR_FILE for a null or empty list, the raw error body on an HTTP error,
     * e.toString() on an IOException, and null if the response has neither body nor error body.
     * ejecutarProcesoCompleto turns the non-URL strings into ERROR_FILE.
     */
    public String llamarWS(String idiomaLlamada) {
        Call<List<Catalog>> catalog;
        RetrofitService service = RetrofitClient.getRetrofitInstance().create(RetrofitService.class);
        catalog = service.getCatalog(idiomaLlamada, "roly");
        try {
            tiemposWS = new TiemposWS(cxt,"Catalog");
            Response<List<Catalog>> response = catalog.execute();
            Log.v("ROLY.REST", "metodo  catalog lang " + idiomaLlamada);
            if (response.body() != null) {
                tiemposWS.duracion();
                Log.v("ROLY.REST", "Resultado llamada correcta: metodo  catalogo respuesta correcta ");
                List<Catalog> catalogos = response.body();
                if(catalogos!=null && catalogos.size()>0) {
                    Log.v("ROLY.REST", catalogos.get(0).url);
                    return catalogos.get(0).url;
                }else{
                    return ERROR_FILE;
                }
            } else if (response.errorBody() != null) {
                String errorBody = response.errorBody().string();
                Log.v("ROLY.REST", "Resultado llamada erronea: code " + response.code() + errorBody);
                return errorBody;
            }

        } catch (IOException e) {
            Log.v("ROLY.REST", "error: code " + e.toString());
            return e.toString();
        }
        return null;
    }

    /**
     * True only when started from StartScreenActivity and its counter is exactly 2. From any other
     * activity the timers never stop early for images.
     */
    public boolean imagenesCargadas(){
        return (startScreenActivity!=null && startScreenActivity.contadorImagenesInicio==2);
    }

    /**
     * Simulated progress that ticks every 30 ms over a duration read from resources. Nothing is
     * shown during the first 10% of the time; after that, progress = 100 - remaining*100/duration.
     * For example, with 5000 ms, mostrar is 4500, ticks with 5000 to 4500 ms remaining are
     * skipped, and 2500 ms remaining gives 50%.
     */
    private void falsoProgreso(int momentoActual){
        int duracionMillis = cxt.getResources().getInteger(R.integer.startScreen_timer_carga_imagenes);

        new CountDownTimer(duracionMillis, 30){
            int progreso=0;
            int mostrar = (int) (duracionMillis-(duracionMillis*0.1));
            @Override
            public void onTick(long millisUntilFinished) {
                if(!(millisUntilFinished<duracionMillis && millisUntilFinished > mostrar)) {
                    // Updates only while still in the phase this timer was started for and before
                    // the images are loaded. Any other case finishes at 100 and cancels, so each
                    // timer ends itself once its phase is over.
                    if (millisUntilFinished < mostrar && progreso<=100 &&  momento==momentoActual && !imagenesCargadas()) {
                        // Long arithmetic: remaining*100 is divided by the duration before
                        // subtracting, which gives whole percentages.
                        progreso = (int) (100 - (millisUntilFinished * 100 / duracionMillis));
                        actualizarProgreso("" + progreso);
                            Log.v("ROLY.new", "momento " +momento + " progreso " + progreso +" millisUntilFinished " + millisUntilFinished
                                    + " imagenesCargadas "+(imagenesCargadas()));
                    } else {
                        Log.v("ROLY.new", " cancel momento " +momento + " progreso " + progreso +
                                " millisUntilFinished " + millisUntilFinished );
                        alFinalizar();
                        this.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                Log.v("ROLY.new",  " onFinish "+momento +" progreso " + progreso);
               alFinalizar();
            }
        }.start();
    }
    /**
     * Reached both on cancel and on a natural finish, so it can run once per timer. The overlay is
     * hidden only after the start screen's images are loaded.
     */
    private void alFinalizar(){
        actualizarProgreso("100");
        if(imagenesCargadas() && startScreenActivity!=null){
            startScreenActivity.esconderCargaCatalogo();
        }
    }
    /**
     * Runs on the background thread. Setting IMPORTING here is what ends the download timer and
     * changes the text. The AccesoDB result is kept only if a catalog exists afterwards; otherwise
     * ERROR_BD is returned.
     */
    protected String recargarCatalogo() {
        momento = MOMENTO_IMPORTING;
        String res;
        String resultado = null;
        Log.v("ROLY.REST", "recargarCatalogo");
        res = AccesoDB.recargarCatalogo(barraProgreso.getContext(), url, this, idioma, iStreamLocal);
        if (AccesoDB.existeCatalogo(cxt)) {
            resultado = res;
        } else {
            ultimoResultado = ERROR_CATEGORIE_VACIA;
            resultado = ERROR_BD;
        }
        return resultado;
    }

    /**
     * Resets url and error text so a reused task does not report stale values. With a local stream
     * the web service is skipped, and the empty url passes because the stream check accepts it. A
     * remote string goes to import only if it lacks "ERROR" and contains ".zip"; otherwise, as
     * with null, it becomes ERROR_FILE.
     */
    private void ejecutarProcesoCompleto() {
        url = null;
        ultimoTextoError = null;
        if (iStreamLocal == null ){
            ultimoResultado = llamarWS(idioma);
        } else {
            ultimoResultado = "";
        }
        // El resulado final es la URL zip
        try {
            if (ultimoResultado != null && !ultimoResultado.contains("ERROR")) {
                // If shutDown was called by this point, the import is skipped with ERROR_CANCEL.
                if (!isCancelled()) {
                    url = ultimoResultado;
                    // el resultado final debe ser un fichero zip, o el stream local
                    if(url.contains(".zip") || iStreamLocal != null){
                        ultimoResultado = recargarCatalogo();
                    } else {
                        ultimoResultado = ERROR_FILE;
                        return;
                    }
                } else {
                    ultimoResultado = ERROR_CANCEL;
                }
            } else {
                ultimoResultado = ERROR_FILE;
            }
        } catch (Exception e) {
            addUltimoTextoError(e.getMessage());
            ultimoResultado = ERROR_TX;
        }
    }

    public void actualizarProgreso(String s) {
        this.publishProgress(s);
    }
    /**
     * Runs on the main thread through publishProgress. The string must parse as an integer, which
     * holds for every caller here.
     */
    @Override
    protected void onProgressUpdate(String values) {
        super.onProgressUpdate(values);
        int progreso = Integer.valueOf(values);
        barraProgreso.setProgress(progreso);
        texto.setText(progreso+"%");
    }
    @Override
    protected String doInBackground(String parametros) {
        ejecutarProcesoCompleto();
        return ultimoResultado;
    }

    @Override
    protected void onPostExecute(String resultado) {
        mostrarResultado();
    }

    private void mostrarResultado() {
        if (!isCancelled()) {
            if (isErrorUltimoResultado()) {
                addUltimoTextoError(getUltimoURL() + "\n" + ultimoResultado);
                String textoArriba = null;
                String textoAbajo = null;
                Log.e("ROLY.Catalogo ", getUltimoTextoError());
                BaseActivity c = (BaseActivity) cxt;
                String texto;
                // Message priority: no connection first, then a missing catalog, then a generic
                // update failure.
                if(!UtilApp.isOnline(cxt)){
                    texto = cxt.getString(R.string.txt_sin_conexion);
                }else if(!AccesoDB.existeCatalogo(cxt.getApplicationContext())){
                    texto = cxt.getString(R.string.txt_without_catalog_error);
                }else{
                    texto = cxt.getString(R.string.txt_upd_er);
                }
                // With a catalog and an app language set, the top button retries and the bottom
                // one continues without updating. With a catalog but no app language, only
                // "without update" is offered. With no catalog, only retry is offered.
                textoArriba=cxt.getString(R.string.btn_without_update);
                // si no hay catalogo, es el unico boton que funciona
                if(AccesoDB.existeCatalogo(cxt.getApplicationContext())){
                    if(UtilApp.stringNoNula(model.idiomaAPP)) {
                        textoArriba = cxt.getString(R.string.btn_try_again);
                        textoAbajo = cxt.getString(R.string.btn_without_update);
                    }
                } else {
                    textoArriba = cxt.getString(R.string.btn_try_again);
                }
                mostrarMensaje(texto, textoArriba, textoAbajo);
                // The exception is thrown and caught only so that Crashlytics records a stack
                // trace, together with the url, the error text, the country and the language keys.
                try {
                    // crear error
                    throw new RuntimeException("FALLOS CATALOGO");
                } catch (Exception e){
                    // Analizamos los fallos con Firebase
                    Log.e("ROLY.Catalogo ", getUltimoURL() + "\n" + getUltimoTextoError());
                    CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                            .putString("url", getUltimoURL())
                            .putString("error ", getUltimoTextoError())
                            .putString("pais", Locale.getDefault().getCountry())
                            .putString("idioma local", UtilApp.getIdiomaLocale())
                            .putString("idioma app", UtilApp.getIdiomaAppString(cxt))
                            .putString("idioma BBDD", UtilApp.getIdiomaBBDD(cxt))
                            .build();
                    FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            } else {
                // sin errores
                momento =  MOMENTO_LOADING_IMAGES;
                Log.e("ROLY.Catalogo ", getUltimoURL() + "\n" + getUltimoURL());
                // momento was just set to LOADING_IMAGES, so the next animation repeat shows the
                // image text and starts the final timer.
                UtilApp.guardarInfoCargaCatalogo(cxt,posIdioma);
                // At first start-up, with no app language, the start screen loads its content.
                // Otherwise navigation is reloaded and the overlay hidden, which casts cxt to
                // BaseActivity.
                if (startScreenActivity!=null && !UtilApp.stringNoNula(model.idiomaAPP)){
                      Log.v("ROLY.new", "momento " +momento + " startScreenActivity.cargarElementos()" );
                    startScreenActivity.cargarElementos();
                    // TODO revisar esto
                    startScreenActivity.cargarResultsBuscador();
                } else {
                    BaseActivity activity = ((BaseActivity) cxt);
                    activity.navegarRecargar();
                    activity.esconderCargaCatalogo();
                }
            }
        } else {
            // For a cancelled task, the overlay is hidden and navigation reloaded without any
            // message.
            if(cxt instanceof BaseActivity){
                ((BaseActivity)cxt).esconderCargaCatalogo();
                ((BaseActivity)cxt).navegarRecargar();
            }
        }
    }
    /**
     * Replaces the percentage with the message and shows the top button, plus the bottom one only
     * when its label is non-empty. Both buttons hide the overlay first.
     */
    public void mostrarMensaje(String texto, String textoBotonArriba, String textoBotonAbajo) {
        holder.findViewById(R.id.lPorcentaje).setVisibility(View.GONE);
        TextView textView = holder.findViewById(R.id.textLoading);
        textView.setText(texto);
        Button btn = holder.findViewById(R.id.btnEmergenteArriba);
        btn.setVisibility(View.VISIBLE);
        btn.setText(textoBotonArriba);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cxt instanceof BaseActivity){
                    BaseActivity activity = (BaseActivity)cxt;
                    activity.esconderCargaCatalogo();
                    // The action is chosen by comparing the label with the retry string, so a
                    // "without update" top button only hides the overlay. Retry reloads with the
                    // same model when an app language is set; otherwise it calls navegarRecargar.
                    if (activity.getString(R.string.btn_try_again).equals(textoBotonArriba)) {
                        if(UtilApp.stringNoNula(model.idiomaAPP)) {
                                activity.cargarCatalogo(model);
                        }else{
                            activity.navegarRecargar();
                        }
                    }
                }
            }
        });
        if(UtilApp.stringNoNula(textoBotonAbajo)) {
            btn = holder.findViewById(R.id.btnEmergenteAbajo);
            btn.setVisibility(View.VISIBLE);
            btn.setText(textoBotonAbajo);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(cxt instanceof BaseActivity){
                        BaseActivity activity = (BaseActivity)cxt;
                        activity.esconderCargaCatalogo();
                        // A bottom label is only supplied when idiomaAPP is set, so this check
                        // holds whenever the button exists.
                        if(UtilApp.stringNoNula(model.idiomaAPP)){
                            activity.navegarRecargar();
                        }
                    }
                }
            });
        }
    }
    public String getUltimoResultado() {
        return ultimoResultado;
    }
    /**
     * Only the "ERROR:" prefix counts, so an AccesoDB result without it is treated as success.
     */
    public boolean isErrorUltimoResultado() {
        return (ultimoResultado != null && ultimoResultado.startsWith(COD_ERROR));
    }
    public Context getTaskContext() {
        return barraProgreso.getContext();
    }
    /**
     * Appends on a new line so errors from several steps accumulate; a null or empty previous text
     * is replaced instead.
     */
    public void addUltimoTextoError(String t) {
        if (UtilApp.stringNoNula(ultimoTextoError)) {
            ultimoTextoError = ultimoTextoError + "\n" + t;
        } else {
            ultimoTextoError = t;
        }
    }
    public String getUltimoTextoError() {
        return ultimoTextoError;
    }
    public String getUltimoURL() {
        return url;
    }

}
