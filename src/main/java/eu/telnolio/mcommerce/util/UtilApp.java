/*
 * Static helpers shared across the app's screens: they build styled text and modal dialogs, clean
 * and format text coming from web services, and keep user, session, language, cart and display
 * settings in one private SharedPreferences file named "perfil". Most settings are mirrored in
 * static fields that act as an in-process cache. Getters fill the cache lazily from preferences on
 * first use, and setters write both the cache and the preference, so later reads skip disk access.
 * Timestamps for login and catalog updates are epoch milliseconds stored as strings. Language
 * handling depends on opcionesIdioma being filled, by generarListaIdioma or
 * cargarIdiomasDisponibles, before the lookup methods search it.
 */
package eu.telnolio.mcommerce.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.app.BaseActivity;
import eu.telnolio.mcommerce.app.SplashScreenActivity;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.DatosContacto;
import eu.telnolio.mcommerce.data.dto.IdiomaModel;
import eu.telnolio.mcommerce.data.dto.Usuario;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class UtilApp {

    public static final String APP_GOOGLE_PLAY = "com.android.vending";
    public static final String APP = "app";
    public static final String WEB = "web";
    private static final String ID_CAT_SOLO_CATALOGO = "catSoloCatalogo";
    private static final String ID_MOSTRAR_PRECIOS = "mostrarPrecios";
    private static final String ID_MONEDA = "moneda";
    private static final String ID_CDN = "cdn";
    private static final String ID_SHIPPINGCOST_0 = "shippingCost0";
    private static final String ID_USERNAME = "usuario";
    private static final String ID_USUARIO_BIOMETRICO = "usuarioBiometrico";
    private static final String ID_PASSWORD = "pass";
    private static final String ID_PAYMENTTYPECODE = "paymenttypecode";
    private static final String ID_PAYMENTDESCRIPTION = "paymentdescription";
    private static final String ID_MOSTRAR_HUELLA = "mostrarHuella";
    private static final String ID_TOKEN = "token";
    private static final String ID_HORA_LOGIN = "horaLogin";
    private static final String ID_HORA_REF_ULTIMA_ACTUALIZACION_APP = "refHoraUtlAct_App";
    private static final String ID_HORA_REF_ULTIMA_ACTUALIZACION_ROLY = "refHoraUtlAct_Roly";
    private static final String ID_ITEMS_CARRITO = "itemsCarrito";
    private static final String ID_ITEMS_FAVORITOS = "itemsFavoritos";
    private static final String ID_IMAGENES_INICIO = "imagenesInicio";
    private static final String ID_IMAGEN_INICIO = "imagenInicio";
    private static final String ID_CARRITO = "catCarrito";
    private static final String ID_CARRITO_DETALLES = "catCarritoDetalles";
    private static final String ID_DATOS_CONTACTO = "catDatosContacto";
    private static final String ID_PREFERENCIAS = "perfil";
    private static final String ID_FROM_SPLASH = "false";
    private static final String ID_CAMBIO_IDIOMA_INICIO = "cambio_idioma_inicio";
    private static final String ID_CONFIGURACION_IDIOMA_INICIO = "configuracion_idioma_inicio";
    private static final String ID_IDIOMA_APP = "idioma_app";
    private static final String ID_IDIOMA_BBDD = "idioma_bbdd";

    /**
     * Shared list of supported languages. A list index is the value that getIdiomaApp returns and
     * that guardarInfoCargaCatalogo parses back, so entry order must stay stable while the app
     * runs.
     */
    public static ArrayList<IdiomaModel> opcionesIdioma = new ArrayList<>();
    private static DecimalFormat decimalFormat = new DecimalFormat();
    public static final String NL = "\n";

    /**
     * In-process cache of the preferences below. A null field means "not read yet", so getters go
     * to SharedPreferences only while the field is still null.
     */
    private static Boolean mostrarPrecios;
    private static String usuario;
    private static String password;
    private static Boolean soloCatalogo;
    private static String moneda;
    private static String cdn;
    private static String shippingCost0;
    private static String token;
    private static Long horaLogin;
    private static Long horaUltActApp;
    private static Long horaUltActRoly;
    private static String itemsCarrito;
    private static String itemsFavoritos;
    private static String imagenInicio;
    private static String paymentTypeCode;
    private static String paymentDescription;
    private static String idioma;

    /**
     * Compared against the milliseconds elapsed since horaLogin in superadoTimeOut.
     */
    private static final long LIMITE_LOGIN = 600000l; // (1000 seg x 60) = 1 minuto, x 10 minutos
    /**
     * Compared in superadoLimiteUltimaActualizacion against the milliseconds since horaUltActApp,
     * which are the milliseconds since the last catalog load.
     */
    private static final long LIMITE_ULTIMA_ACTUALIZACION = 432000000l; // (1000 seg x 60 min x 24 horas) = 1 dia, x 5 dias
    private static final long EXTENSION_LIMITE_ULTIMA_ACTUALIZACION = 4*3600*1000l;   // 4 Horas * 3600 sg * 1000 msg
    private static final long HORA_NULA = 915145200000l;
    private static final int HORA_GMT_LIMITE = 7;

    public static final String URL_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=";

    public static final String ROLY = "ROLY";
    public static final String STAMINA = "STAMINA";

    public static final String SALTO_LINEA = "char(13)+char(10)";
    public static double UNIDAD = 1.0;

    public static String CM = "cm";
    public static String INCH = "''";
    public static String KG = "kg";
    public static String LB = "lb";

    /**
     * Multiplicative factors: 10 inches times INCHTOCM gives 25.4 cm, and 70 kg times KGTOLB gives
     * about 154.32 lb.
     */
    public static double INCHTOCM = 2.54;
    public static double CMTOINCH = 0.3937;
    public static double KGTOLB = 2.20462;
    public static double LBTOKG = 0.4536;

    /**
     * Kept in static fields so the anonymous dialog listeners in mostrarMensajeErrorWS can reach
     * the activity that opened the dialog after that method has returned.
     */
    private static SplashScreenActivity splashActividad = null;
    private static BaseActivity baseActividad = null;

    public static void establecerScrollMode(View view) {
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Joins two texts with a single space and colours only the second one. For example "Talla" and
     * "XL" give "Talla XL", with the colour span covering the last 2 characters. A null text
     * counts as empty, and no space is added when the first text is empty.
     */
    public static SpannableStringBuilder textoMultiformato(Context context, String textoNegro, String textoGris, int color) {
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getColor(color));
        if (textoNegro == null)
            textoNegro = "";
        if (textoGris == null)
            textoGris = "";
        SpannableStringBuilder ssb = new SpannableStringBuilder(textoNegro);
        if (ssb.length() > 0)
            ssb.append(' ');
        ssb.append(textoGris);
        // The span start is computed from the end of the builder, so it covers the second text
        // wherever the optional space put it.
        ssb.setSpan(colorSpan, ssb.length() - textoGris.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Passes 99, which matches no case in the listener switch, so closing the dialog only hides
     * the progress indicator and navigates nowhere.
     */
    public static void mostrarMensajeErrorWS(Context contexto, String codigo, String descripcion) {
        mostrarMensajeErrorWS(contexto, codigo, descripcion, 99);
    }

    /**
     * Builds a three-part message (title, explanation, then "codigo,descripcion" in small grey
     * text) and shows it with the KO image. The contexto must be a SplashScreenActivity when
     * codigo is "StartMessage" or "Cdn", and a BaseActivity otherwise, because it is cast to those
     * types.
     */
    public static void mostrarMensajeErrorWS(Context contexto, String codigo, String descripcion, int intProxActCerrar) {

        String txt1 = contexto.getString(R.string.txt_Error_WS);
        SpannableString spannText1 = new SpannableString(txt1);
        spannText1.setSpan(new RelativeSizeSpan(1.1f), 0, txt1.length() - 1, 0);
        spannText1.setSpan(new ForegroundColorSpan(contexto.getColor(R.color.textColorBlack)), 0, txt1.length() - 1, 0);

        String txt2 = contexto.getString(R.string.txt_Error_WS_1);
        SpannableString spannText2 = new SpannableString(txt2);
        spannText2.setSpan(new RelativeSizeSpan(0.9f), 0, txt2.length() - 1, 0);
        spannText2.setSpan(new ForegroundColorSpan(contexto.getColor(R.color.textColorBlack)), 0, txt2.length() - 1, 0);

        // A null descripcion is concatenated as the text "null". A null codigo fails later at
        // codigo.equals.
        String txt3 = codigo + "," + descripcion;
        SpannableString spannText3 = new SpannableString(txt3);
        spannText3.setSpan(new RelativeSizeSpan(0.75f), 0, txt3.length(), 0);
        spannText3.setSpan(new ForegroundColorSpan(contexto.getColor(R.color.textColorGrey)), 0, txt3.length(), 0);

        SpannableStringBuilder ssb = new SpannableStringBuilder(spannText1);
        ssb.append('\n');
        ssb.append('\n');
        ssb.append(spannText2);
        ssb.append('\n');
        ssb.append('\n');
        ssb.append(spannText3);

        // The listener's target depends on codigo. Splash codes return to the splash start screen.
        // Any other code hides the progress indicator and then, by intProxActCerrar, goes to the
        // main screen (0), goes back (1) or reloads (2).
        DialogInterface.OnClickListener listen = null;
        if (codigo.equals("StartMessage") || codigo.equals("Cdn")) {
            splashActividad = (SplashScreenActivity) contexto;
            listen = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    splashActividad.navegarStartScreenSplash();
                }
            }
            ;
        } else {
            baseActividad = (BaseActivity) contexto;
            if (baseActividad != null) {
                listen = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        baseActividad.esconder_boton_progress();
                        switch(intProxActCerrar){
                            case 0:
                                baseActividad.navegarPrincipal();
                                break;
                            case 1:
                                baseActividad.onBackPressed();
                                break;
                            case 2:
                                baseActividad.navegarRecargar();
                                break;
                        }
                    }
                }
                ;
            }

        }

        // The empty mensaje is ignored because a non-null ssb takes its place in the dialog text.
        // The empty title shows no title text.
        UtilApp.mostrarMensaje(contexto, "", "KO", listen, null, null, null, "", ssb, null, null);

    }

    public static void mostrarMensajeCorto(Context contexto, String mensaje ) {
        Toast.makeText(contexto, mensaje, Toast.LENGTH_SHORT).show();
    }

    public static void mostrarMensajeTitulo(Context contexto, String mensaje, String titulo) {
        // The "nada" image type hides both the image and its container, so the dialog shows only
        // the title and the text.
        UtilApp.mostrarMensaje(contexto, mensaje, "nada", null, null, null, null, titulo, null);
    }

    public static void mostrarMensaje(Context contexto, String mensaje) {
        UtilApp.mostrarMensaje(contexto, mensaje, "nada");
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, null);
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, listener, null);
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, listener, listenerCancel, "");
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener listenerCancel, String textoAceptar) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, listener, listenerCancel, textoAceptar, "");
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnClickListener listenerCancel, String textoAceptar, String textoCancelar) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, listener, listenerCancel, textoAceptar, textoCancelar, "", null);
    }

    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnClickListener listenerCancel, String textoAceptar, String textoCancelar, String titulo, SpannableStringBuilder ssb) {
        UtilApp.mostrarMensaje(contexto, mensaje, tipoImagen, listener, listenerCancel, textoAceptar, textoCancelar, titulo, ssb, null, null);
    }

    /**
     * Final overload that every other mostrarMensaje overload reaches. contexto must be an
     * Activity. tipoImagen picks the picture: "OK", "KO" and "INFO" map to bundled drawables,
     * "nada" hides it, and any other non-empty value is loaded as an image through CustomGlide. A
     * non-null ssb replaces mensaje as the body text.
     */
    public static void mostrarMensaje(Context contexto, String mensaje, String tipoImagen, DialogInterface.OnClickListener listener,
                                      DialogInterface.OnClickListener listenerCancel, String textoAceptar, String textoCancelar, String titulo,
                                      SpannableStringBuilder ssb, DialogInterface.OnClickListener listenerNeut, String textoNeut) {
        // If the activity is already finishing, nothing is shown and no listener runs, so callers
        // that wait on a listener callback get no call.
        if (!((Activity)contexto).isFinishing()) {
            // No mostramos el mensaje si se ha cerrado ya la actividad en la que estabamos.
            LayoutInflater li = LayoutInflater.from(contexto);
            View promptsView = li.inflate(R.layout.dialog, null);
            ImageView img = promptsView.findViewById(R.id.ivDialog);
            if (tipoImagen.equals("OK")) {
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.roly_cart_ok);
            } else if (tipoImagen.equals("KO")) {
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.roly_cart_ko);
            } else if (tipoImagen.equals("INFO")) {
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.drawable.roly_icon_i);
            } else if (tipoImagen.equals("nada")) {
                img.setVisibility(View.GONE);
                promptsView.findViewById(R.id.loDialog).setVisibility(View.GONE);

            } else if (stringNoNula(tipoImagen)) {
                // Se carga una imagen que nos está llegando
                img.setVisibility(View.VISIBLE);
                CustomGlide.mostrarImagen(contexto,tipoImagen,img,null);
            }

            TextView tv = promptsView.findViewById(R.id.biometricPie);
            if (ssb == null) {
                tv.setText(mensaje);
            } else {
                tv.setText(ssb);
            }
            // Not cancelable, so the dialog closes only through one of its buttons, which is why a
            // positive button is always added below.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contexto).setCancelable(false);
            alertDialogBuilder.setView(promptsView)
                    .setTitle(titulo);
            // Custom button texts are recased by minusculasMenosPrimeraLetra, for example
            // "ACEPTAR" becomes "Aceptar". Empty texts fall back to string resources.
            if (listener != null) {
                if (stringNoNula(textoAceptar)) {
                    alertDialogBuilder.setPositiveButton(minusculasMenosPrimeraLetra(textoAceptar), listener);
                } else {
                    alertDialogBuilder.setPositiveButton(R.string.btn_dlg_aceptar, listener);
                }
            } else {
                // With no caller listener, a default one that just closes the dialog is installed,
                // so the positive button always exists.
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                };
                alertDialogBuilder.setPositiveButton(R.string.btn_dlg_aceptar, listener);
            }
            if (listenerCancel != null) {
                if (stringNoNula(textoCancelar)) {
                    alertDialogBuilder.setNegativeButton(minusculasMenosPrimeraLetra(textoCancelar), listenerCancel);
                } else {
                    alertDialogBuilder.setNegativeButton(R.string.btn_dlg_cancelar, listenerCancel);
                }
            }
            // The neutral button needs both a listener and a text, because it has no default
            // resource.
            if (listenerNeut != null && stringNoNula(textoNeut)) {
                alertDialogBuilder.setNeutralButton(minusculasMenosPrimeraLetra(textoNeut), listenerNeut);
            }
            // getButton only returns the dialog buttons once the dialog has been shown, so the
            // size and colour styling has to follow show().
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(17f);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(contexto.getColor(R.color.textColorBlack));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(17f);
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(contexto.getColor(R.color.textColorGreyDark));
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextSize(17f);
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(contexto.getColor(R.color.textColorGreyDark));
        }
    }

    /**
     * NFD splits accented letters into base letter plus combining mark, and the regex then drops
     * every non-ASCII char. For example "canción" becomes "cancion", while characters with no
     * ASCII base, such as "€", are removed entirely.
     */
    public static String cadenaSinAcentos(String cadena) {
        return Normalizer.normalize(cadena, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Precondition: cadena must hold at least one character, because substring(0,1) throws on an
     * empty string. Callers guard this with stringNoNula.
     */
    public static String minusculasMenosPrimeraLetra(String cadena) {
        return cadena.substring(0,1).toUpperCase()+cadena.substring(1).toLowerCase();
    }

    /**
     * Null-tolerant equality: if either argument is null the result is false, even when both are
     * null.
     */
    public static boolean stringEq(String s1, String s2){
        boolean resultado = false;
        if(s1 != null && s2 != null){
            resultado = s1.equals(s2);
        }
        return resultado;
    }

    /**
     * True only for a non-null string of length above zero. Whitespace-only strings count as
     * present.
     */
    public static boolean stringNoNula(String valor) {
        boolean resultado = false;
        if (valor != null && valor.length() > 0) {
            resultado = true;
        }
        return resultado;
    }

    /**
     * Any value containing "anyType" is treated as an empty field of the web-service response and
     * becomes "". Other values are returned unchanged, and a null cadena throws.
     */
    public static String WSDatosNulos(String cadena) {
        if (cadena.contains("anyType"))
            return "";
        else
            return cadena;
    }

    /**
     * Treats null as zero, so both null and 0L give true.
     */
    public static boolean longEsCero(Long valor) {
        if(valor == null || valor.compareTo(0l) == 0)
            return true;
        return false;
    }

    /**
     * Null, zero and negative amounts all give "--". Otherwise the amount is formatted with the
     * current resources locale's separators and exactly two decimals, so 1234.5 gives "1.234,50"
     * under a Spanish locale and "1,234.50" under an English one.
     */
    public static String redondearDosDecimales(Context contexto, Double importe) {
        String resultado = "--";
        if (importe != null && importe > 0.00) {
            Locale locale = new Configuration(contexto.getResources().getConfiguration()).locale;
            Log.v("ROLY.UtilApp",locale.getLanguage()+" "+locale.getCountry());
            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(locale);
            decimalFormat.applyPattern("###,##0.00");
            resultado = decimalFormat.format(importe);
        }
        return resultado;
    }

    /**
     * Turns the newline markers found in service text into real NL characters. The "\\r" and "\\n"
     * patterns are the two-character texts backslash-r and backslash-n, not control characters,
     * and each HTML break spelling is listed separately because salto matches case-sensitively.
     * For example "a<br/>b" becomes "a" + NL + "b".
     */
    public static String saltoLinea(String cadena) {
        cadena = salto("\\r", cadena);
        cadena = salto("\\n", cadena);
        cadena = salto("<br />", cadena);
        cadena = salto("<br/>", cadena);
        cadena = salto("<br>", cadena);
        cadena = salto("\\N", cadena);
        cadena = salto("\\R", cadena);
        cadena = salto("<BR />", cadena);
        cadena = salto("<BR/>", cadena);
        cadena = salto("<BR>", cadena);
        return cadena;
    }

    /**
     * Replaces each occurrence of marcaSalto with NL by copying the text before the match, then
     * continuing on the rest. "x;y;z" with marker ";" gives "x", NL, "y", NL, "z". Text without
     * the marker comes back unchanged.
     */
    public static String salto(String marcaSalto, String cadena) {
        StringBuilder resultado = new StringBuilder();
        int pos = cadena.indexOf(marcaSalto);
        while (pos > -1) {
            int posSalto = pos + marcaSalto.length();
            resultado.append(cadena.substring(0, pos));
            resultado.append(NL);
            cadena = cadena.substring(posSalto, cadena.length());
            pos = cadena.indexOf(marcaSalto);
        }
        resultado.append(cadena);
        return resultado.toString();
    }

    /**
     * Null and empty arguments are skipped. Every kept text gets its break markers converted and
     * is followed by NL, so ("a", null, "b") gives "a\nb\n", with a trailing newline.
     */
    public static String concatenarTextos(String... param) {
        StringBuilder resultado = new StringBuilder();
        for(int i=0;i<param.length;i++){
            if(stringNoNula(param[i])){
                resultado.append(saltoLinea(param[i]));
                resultado.append(NL);
            }
        }
        return resultado.toString();
    }

    /**
     * Looks for the nested R class named "raw" and its field "carga_inicial_local", and returns
     * that resource id when both exist. If the field is missing, getDeclaredField throws, the
     * exception is swallowed and the result is null, which callers read as "no bundled initial
     * load".
     */
    public static Integer getCargaLocalInputInteger() {
        try {
            Class[] clases = R.class.getDeclaredClasses();
            for (Class clase : clases) {
                // Busca por reflexión el recurso raw opcional "carga_inicial_local"
                if (stringEq("raw", clase.getSimpleName())) {
                    Field campo = clase.getDeclaredField("carga_inicial_local");
                    if (campo != null) {
                        return campo.getInt(null);
                    }
                }
            }

        } catch (Exception e) {

        }

        return null;

    }

    /**
     * Every preference read and write goes through the same private file. A missing key gives
     * null.
     */
    private static String recuperarPreferencia(Context contexto, String clave) {
        SharedPreferences prefs = contexto.getSharedPreferences(ID_PREFERENCIAS, Context.MODE_PRIVATE);
        return prefs.getString(clave, null);
    }

    private static void guardarPreferencia(Context contexto, String clave, String valor) {
        SharedPreferences prefs = contexto.getSharedPreferences(ID_PREFERENCIAS, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the value is on disk before the method returns.
        prefs.edit().putString(clave, valor).commit();
    }

    private static void eliminarPreferencia(Context contexto, String clave) {
        SharedPreferences prefs = contexto.getSharedPreferences(ID_PREFERENCIAS, Context.MODE_PRIVATE);
        prefs.edit().remove(clave).commit();

    }

    // Borrado completo de todas las preferencias
    public static void ejecutarBorradoCompletoPreferencias(Context contexto) {
        SharedPreferences prefs = contexto.getSharedPreferences(ID_PREFERENCIAS, Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    public static void guardarCambioIdiomaInicio(Context contexto) {
        UtilApp.guardarPreferencia(contexto, ID_CAMBIO_IDIOMA_INICIO, "true");
    }
    public static String getCambioIdiomaInicio(Context contexto) {
        return UtilApp.recuperarPreferencia(contexto, ID_CAMBIO_IDIOMA_INICIO);
    }
    public static void borrarCambioIdiomaInicio(Context contexto) {
        UtilApp.eliminarPreferencia(contexto, ID_CAMBIO_IDIOMA_INICIO);
    }

    public static void guardarConfiguracionIdiomaInicio(Context contexto, String valor) {
        UtilApp.guardarPreferencia(contexto, ID_CONFIGURACION_IDIOMA_INICIO, valor);
    }
    /**
     * Only the exact stored text "true" counts as set. Absent or any other value gives false.
     */
    public static boolean getConfiguracionIdiomaInicio(Context contexto) {
        String valor = UtilApp.recuperarPreferencia(contexto, ID_CONFIGURACION_IDIOMA_INICIO);
        if ( UtilApp.stringNoNula(valor) && valor.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The BBDD and App setters both write the same idioma cache field, so after
     * guardarCambioIdioma that field holds the app code, until getIdiomaBBDD reloads it.
     */
    public static void guardarIdiomaBBDD(Context contexto, String idioma) {
        UtilApp.idioma = idioma;
        UtilApp.guardarPreferencia(contexto, ID_IDIOMA_BBDD, idioma);
    }

    public static void guardarIdiomaApp(Context contexto, String idioma) {
        UtilApp.idioma = idioma;
        UtilApp.guardarPreferencia(contexto, ID_IDIOMA_APP, idioma);
    }

    /**
     * Order matters. Both codes are stored and the locale is switched first, so montarHorario can
     * rebuild the saved contact schedule text in the new language before it is written back.
     */
    public static void guardarCambioIdioma(Context contexto, IdiomaModel idiomaModel) {
        guardarIdiomaBBDD(contexto, idiomaModel.idiomaBDD);
        guardarIdiomaApp(contexto, idiomaModel.idiomaAPP);
        cambiarIdiomaLocale(contexto, idiomaModel.idiomaAPP);
        DatosContacto datosContacto = recuperarDatosContactoMemoria(contexto);
        if (datosContacto != null) {
            datosContacto.horario = datosContacto.montarHorario(contexto);
            guardarDatosContactoMemoria(contexto, datosContacto);
        }
    }

    /**
     * Returns the position in opcionesIdioma of the entry whose database code matches the stored
     * one. If no entry matches, or the list is empty, it falls back to index 0.
     */
    public static int getIdiomaApp(Context contexto) {
        int idioma = 0;
        String idiomaBBDD = getIdiomaBBDD(contexto);
        for (int i=0;i<opcionesIdioma.size();i++) {
            if (opcionesIdioma.get(i).idiomaBDD.equals(idiomaBBDD)) {
                return i;
            }
        }
        return idioma;
    }

    public static String getIdiomaAppString(Context contexto) {
        return UtilApp.recuperarPreferencia(contexto, ID_IDIOMA_APP);
    }

    public static String getIdiomaLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Builds a locale whose country repeats the language code, for example "es" gives language
     * "es" and country "ES". It becomes both the JVM default and the resources configuration, so
     * strings and number formats follow it.
     */
    public static void cambiarIdiomaLocale(Context contexto, String idioma) {
        Locale nuevoLocale = new Locale(idioma,idioma);
        Locale.setDefault(nuevoLocale);
        Log.v("ROLY.UtilApp", "setDefault " + nuevoLocale.getLanguage()+ " - " + nuevoLocale.getCountry());

        Configuration config = new Configuration();
        config.locale = nuevoLocale;
        contexto.getResources().updateConfiguration(config, contexto.getResources().getDisplayMetrics());
    }

  /**
   * When no database language is stored, the device locale is formatted as "language-COUNTRY", for
   * example "es-ES", and looked up among opcionesIdioma. A match is kept, anything else becomes
   * "en-GB", and the chosen value is persisted so later calls skip the lookup.
   */
  public static String getIdiomaBBDD(Context contexto) {
      idioma = UtilApp.recuperarPreferencia(contexto, ID_IDIOMA_BBDD);
     if (idioma == null || idioma == "") {
           Locale cogerlocale = Locale.getDefault();
           idioma = cogerlocale.getLanguage() + "-" + cogerlocale.getCountry(); // en-US
           Log.v("ROLY.IDIOMA", "idioma locale " + idioma); // en-US
           String idiomaSoportado = "";
           for (int i=0;i<opcionesIdioma.size();i++) {
             if (opcionesIdioma.get(i).idiomaBDD.equals(idioma)) {
                 idiomaSoportado = opcionesIdioma.get(i).idiomaBDD;
                 // Setting i past the end stops the loop at the first match.
                 i = opcionesIdioma.size() + 1;
             }
           }
           if (idiomaSoportado != "") {
               idioma = idiomaSoportado;
           } else {
               idiomaSoportado = "en-GB";
               idioma = idiomaSoportado;
           }
           Log.v("ROLY.IDIOMA", "idiomaSoportado " + idiomaSoportado);
           UtilApp.guardarPreferencia(contexto, ID_IDIOMA_BBDD, idiomaSoportado);
     }
      return idioma;
    }

    /**
     * Replaces the shared list reference with the caller's list instead of copying it, so later
     * changes to that list show up here.
     */
    public static void cargarIdiomasDisponibles(ArrayList<IdiomaModel> opcionesArgumento) {
        opcionesIdioma = opcionesArgumento;
    }
    public static void guardarMostrarPrecios(Context contexto, boolean valor) {
        UtilApp.guardarPreferencia(contexto, ID_MOSTRAR_PRECIOS, String.valueOf(valor));
        mostrarPrecios = valor;
    }
    /**
     * With nothing stored, prices default to shown (true). Any stored value other than "true"
     * means hidden. The resolved value is written back on every call, even when it came from the
     * cache.
     */
    public static boolean getMostrarPrecios(Context contexto) {
        if (mostrarPrecios == null) {
            String valor = UtilApp.recuperarPreferencia(contexto, ID_MOSTRAR_PRECIOS);
            if( !UtilApp.stringNoNula(valor)) {
                mostrarPrecios = true;
            } else {
                if (valor.equals("true")) {
                    mostrarPrecios = true;
                } else {
                    mostrarPrecios = false;
                }
            }
        }
        guardarPreferencia(contexto, ID_MOSTRAR_PRECIOS, String.valueOf(mostrarPrecios));
        return mostrarPrecios;
    }
    /**
     * Returns the cached "catalog only" flag. On a fresh install it is set to true and persisted,
     * so an unknown user is treated as not identified until guardarDatosLogin stores false.
     */
    public static boolean usuarioNoIdentificado(Context contexto) {
        if (soloCatalogo == null) {
            if (UtilApp.recuperarPreferencia(contexto, ID_CAT_SOLO_CATALOGO) == null) {
                soloCatalogo = true;
                guardarSoloCatalogo(contexto, soloCatalogo);
            } else {
                String soloCat = UtilApp.recuperarPreferencia(contexto, ID_CAT_SOLO_CATALOGO);
                soloCatalogo = Boolean.valueOf(soloCat);
            }

        }
        return soloCatalogo;
    }

    public static void guardarSoloCatalogo(Context contexto, boolean valor) {
        soloCatalogo = valor;
        guardarPreferencia(contexto, ID_CAT_SOLO_CATALOGO, String.valueOf(valor));
    }

    /**
     * A missing username is cached as "". Because the cache is then non-null, later calls never
     * re-read preferences until guardarUsuario replaces the value.
     */
    public static String getUsuario(Context contexto) {
        if (usuario == null) {
            usuario = recuperarPreferencia(contexto, ID_USERNAME);
            if( usuario == null ) {
                usuario = "";
            }
        }
        return usuario;
    }

    /**
     * Assembles the user from the three cached getters, so each field is "" when nothing was
     * stored.
     */
    public static Usuario getUsuarioCompleto(Context contexto) {
        Usuario user = new Usuario();
        user.usuario = UtilApp.getUsuario(contexto);
        user.password = UtilApp.getPasswordUsuario(contexto);
        user.token = UtilApp.getTokenUsuario(contexto);
        return user;
    }

    public static void guardarUsuario(Context contexto, String valor) {
        usuario = valor;
        guardarPreferencia(contexto, ID_USERNAME, valor);
    }

    public static String getPasswordUsuario(Context contexto) {
        if (password == null) {
            password = recuperarPreferencia(contexto, ID_PASSWORD);
            if( password == null ) {
                password = "";
            }
        }
        return password;
    }

    /**
     * Unlike username and password, the token is re-read from preferences whenever the cache is
     * empty, not only when it is null.
     */
    public static String getTokenUsuario(Context contexto) {
        if ( !UtilApp.stringNoNula(token)) {
            token = recuperarPreferencia(contexto, ID_TOKEN);
            if(token == null) {
                token = "";
            }
        }
        return token;
    }

    public static void guardarPasswordUsuario(Context contexto, String valor) {
        password = valor;
        guardarPreferencia(contexto, ID_PASSWORD, valor);

    }

    public static void guardarTokenUsuario(Context contexto, String valor) {
        token = valor;
        guardarPreferencia(contexto, ID_TOKEN, valor);
    }

    /**
     * cargaDesdeComboIdioma, when present, is a decimal index into opcionesIdioma, for example "2"
     * selects the third language. A non-numeric or out-of-range value throws. After the optional
     * language change, the start-language flag is cleared and the catalog update time is stamped
     * with the current time.
     */
    public static void guardarInfoCargaCatalogo(Context contexto, String cargaDesdeComboIdioma) {
        if (UtilApp.stringNoNula(cargaDesdeComboIdioma)) {
            guardarCambioIdioma(contexto, opcionesIdioma.get(Integer.parseInt(cargaDesdeComboIdioma)));
        }
        if (UtilApp.stringNoNula(UtilApp.getCambioIdiomaInicio(contexto))) {
            UtilApp.borrarCambioIdiomaInicio(contexto);
        }
        actualizarHoraUltimaActualizacion(contexto);
    }

    /**
     * The username is stored only for identified logins, so a catalog-only login keeps the
     * previous username while password, flag and token are overwritten.
     */
    public static void guardarDatosLogin(Context contexto, boolean soloCatalogo, String user, String password, String token) {
        if (!soloCatalogo) {
            guardarUsuario(contexto, user);
        }
        guardarPasswordUsuario(contexto, password);
        guardarSoloCatalogo(contexto, soloCatalogo);
        guardarTokenUsuario(contexto, token);
    }

    /**
     * Each key is removed and its cache reset to null, so the next getter re-reads preferences.
     * Username, cart, favourites and biometric data are left untouched.
     */
    public static void eliminarDatosLogin(Context contexto) {
        eliminarPreferencia(contexto, ID_PASSWORD);
        password = null;
        eliminarPreferencia(contexto, ID_CAT_SOLO_CATALOGO);
        soloCatalogo = null;
        eliminarPreferencia(contexto, ID_MONEDA);
        moneda = null;
        eliminarPreferencia(contexto, ID_MOSTRAR_PRECIOS);
        mostrarPrecios = null;
        eliminarPreferencia(contexto, ID_TOKEN);
        token = null;
    }

    /**
     * Returns false when no login time has ever been stored. Otherwise it returns true once 10
     * minutes or more have passed, for example a login at t and a check at t + 600000 ms gives
     * true.
     */
    public static boolean superadoTimeOut(Context contexto) {
        if (horaLogin == null) {
            String horaLg = recuperarPreferencia(contexto, ID_HORA_LOGIN);
            if (UtilApp.stringNoNula(horaLg)) {
                horaLogin = Long.valueOf(horaLg);
            }
        }
        if(horaLogin == null){
            return false;
        }
        return ((horaLogin == null) || ((Calendar.getInstance().getTimeInMillis() - horaLogin) >= LIMITE_LOGIN));
    }

    /**
     * True only when the server-side update time is later than the local catalog load time. If
     * either time is missing, the formatting or the comparison throws inside the try and the
     * result stays false.
     */
    public static boolean tocaActualizar(Context contexto) {
        Long ultimaActualizacionApp = ultimaActualizacionApp(contexto);
        Long ultimaActualizacionRoly = ultimaActualizacionRoly(contexto);
        boolean resultado = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm z");
            Log.w("ROLY.UltAct", "ultimActualizacion App " + sdf.format(ultimaActualizacionApp));
            Log.w("ROLY.UltAct", "ultimActualizacion Roly " + sdf.format(ultimaActualizacionRoly));
            if (ultimaActualizacionRoly > ultimaActualizacionApp) {
                resultado = true;
            }
        } catch (Exception e) {

        }
        return resultado;
    }

    /**
     * Returns null when no local update time was ever stored. Callers must handle that, as
     * tocaActualizar does through its catch.
     */
    public static Long ultimaActualizacionApp(Context contexto) {
        if (horaUltActApp == null) {
            String horaAct = recuperarPreferencia(contexto, ID_HORA_REF_ULTIMA_ACTUALIZACION_APP);
            if (UtilApp.stringNoNula(horaAct)) {
                horaUltActApp = Long.valueOf(horaAct);

            }
        }
        return horaUltActApp;
    }

    public static Long ultimaActualizacionRoly(Context contexto) {
        if (horaUltActRoly == null) {
            String horaAct = recuperarPreferencia(contexto, ID_HORA_REF_ULTIMA_ACTUALIZACION_ROLY);
            if (UtilApp.stringNoNula(horaAct)) {
                horaUltActRoly = Long.valueOf(horaAct);
            }
        }
        return horaUltActRoly;
    }

    /**
     * A null ultActualiz is cached as null but persisted as the text "null", which Long.valueOf
     * cannot parse on a later cold read.
     */
    public static void actualizarHoraUltimaActualizacionRoly(Context contexto, Long ultActualiz) {
        horaUltActRoly = ultActualiz;
        guardarPreferencia(contexto, ID_HORA_REF_ULTIMA_ACTUALIZACION_ROLY, String.valueOf(horaUltActRoly));
    }

    /**
     * Never having loaded the catalog counts as over the limit (true). Otherwise it is true once
     * more than 5 days of milliseconds have passed since the last load.
     */
    public static boolean superadoLimiteUltimaActualizacion(Context contexto) {
        if (horaUltActApp == null) {
            String horaAct = recuperarPreferencia(contexto, ID_HORA_REF_ULTIMA_ACTUALIZACION_APP);
            if (UtilApp.stringNoNula(horaAct)) {
                horaUltActApp = Long.valueOf(horaAct);
            }
        }
        if (horaUltActApp != null) {
            return (Calendar.getInstance().getTimeInMillis() - horaUltActApp > LIMITE_ULTIMA_ACTUALIZACION);
        } else {
            return true;
        }
    }

    /**
     * Epoch milliseconds do not depend on the calendar's time zone, so this matches the plain
     * Calendar.getInstance() values used in the elapsed-time checks.
     */
    private static long getTimeGMTInMillis() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }

    public static void actualizarHoraLogin(Context contexto) {
        horaLogin = getTimeGMTInMillis();
        guardarPreferencia(contexto, ID_HORA_LOGIN, String.valueOf(horaLogin));
    }

    public static void actualizarHoraUltimaActualizacion(Context contexto) {
        horaUltActApp = getTimeGMTInMillis();
        guardarPreferencia(contexto, ID_HORA_REF_ULTIMA_ACTUALIZACION_APP, String.valueOf(horaUltActApp));
    }

    public static void borrarItemsCarrito(Context contexto) {
        eliminarPreferencia(contexto, ID_ITEMS_CARRITO);
        itemsCarrito = null;
    }

    /**
     * String.valueOf turns a null valor into the text "null" in preferences, while the cache holds
     * null, so a later cold read returns "null".
     */
    public static void guardarItemsCarrito(Context contexto, String valor) {
        itemsCarrito = valor;
        guardarPreferencia(contexto, ID_ITEMS_CARRITO, String.valueOf(valor));
    }

    /**
     * Returns null when nothing is stored. The same lazy-cache pattern is repeated for favourites,
     * currency, CDN and shipping cost below.
     */
    public static String getItemsCarrito(Context contexto) {
        if (itemsCarrito == null) {
            itemsCarrito = recuperarPreferencia(contexto, ID_ITEMS_CARRITO);
        }
        return itemsCarrito;
    }

    public static void borrarItemsFavoritos(Context contexto) {
        eliminarPreferencia(contexto, ID_ITEMS_FAVORITOS);
        itemsFavoritos = null;
    }

    public static void guardarItemsFavoritos(Context contexto, String valor) {
        itemsFavoritos = valor;
        guardarPreferencia(contexto, ID_ITEMS_FAVORITOS, String.valueOf(valor));
    }

    public static String getItemsFavoritos(Context contexto) {
        if (itemsFavoritos == null) {
            itemsFavoritos = recuperarPreferencia(contexto, ID_ITEMS_FAVORITOS);
        }
        return itemsFavoritos;
    }

    /**
     * Only checks that some network is active. It does not check that the network actually reaches
     * the internet.
     */
    public static boolean isOnline(Context contexto) {
        ConnectivityManager cm =
                (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network activeNetwork = cm.getActiveNetwork();
        return activeNetwork != null;
    }

    public static void guardarMoneda(Context contexto, String valor) {
        moneda = valor;
        guardarPreferencia(contexto, ID_MONEDA, String.valueOf(valor));
    }

    public static String getMoneda(Context contexto) {
        if (moneda == null) {
            moneda = recuperarPreferencia(contexto, ID_MONEDA);
        }
        return moneda;
    }

    public static void guardarCdn(Context contexto, String valor) {
        cdn = valor;
        guardarPreferencia(contexto, ID_CDN, String.valueOf(valor));
    }

    public static String getCdn(Context contexto) {
        if (cdn == null) {
            cdn = recuperarPreferencia(contexto, ID_CDN);
        }
        return cdn;
    }

    public static void guardarShippingCost0(Context contexto, String valor) {
        shippingCost0 = valor;
        guardarPreferencia(contexto, ID_SHIPPINGCOST_0, String.valueOf(valor));
    }

    public static String getShippingCost0(Context contexto) {
        if (shippingCost0 == null) {
            shippingCost0 = recuperarPreferencia(contexto, ID_SHIPPINGCOST_0);
        }
        return shippingCost0;
    }

    public static void ocultarTecladoVirtual(Activity myActivity, View view) {
        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    /**
     * With no focused view, a new detached View is used. Its window token is null, so the hide
     * request is made without a window tied to it.
     */
    public static void ocultarTecladoVirtual(Activity myActivity) {
        View view = myActivity.getCurrentFocus();
        if (view == null)
            view = new View(myActivity);
        InputMethodManager imm = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
    }

    // Datos del carrito
    public static Carrito recuperarCarritoMemoria(Context contexto) {
        // Decoding and encoding of the stored cart text is left to Carrito's own factory and
        // serializer. These three methods only manage the preference key.
        return Carrito.createCarrito(recuperarPreferencia(contexto,ID_CARRITO));
    }

    // Datos del carrito
    public static void guardarCarritoMemoria(Context contexto, Carrito carrito) {
        guardarPreferencia(contexto, ID_CARRITO, carrito.serializeCarrito());
    }

    // Datos del carrito
    public static void borrarCarritoMemoria(Context contexto) {
        eliminarPreferencia(contexto, ID_CARRITO);
    }

    // Datos de contacto
    public static DatosContacto recuperarDatosContactoMemoria(Context contexto) {
        return DatosContacto.createDatosContacto(recuperarPreferencia(contexto,ID_DATOS_CONTACTO));
    }

    // Datos de contacto
    public static void guardarDatosContactoMemoria(Context contexto, DatosContacto datosContacto) {
        guardarPreferencia(contexto, ID_DATOS_CONTACTO, datosContacto.serializeDatosContacto());
    }

    // Datos de contacto
    public static void borrarDatosContactoMemoria(Context contexto) {
        eliminarPreferencia(contexto, ID_DATOS_CONTACTO);
    }

    /**
     * Stored under the key whose text is "false". Callers pass and read back their own string
     * value.
     */
    public static void guardarFromSplash(Context contexto, String valor) {
        guardarPreferencia(contexto, ID_FROM_SPLASH, valor);
    }

    public static String recuperarFromSplash(Context contexto) {
        return recuperarPreferencia(contexto,ID_FROM_SPLASH);
    }

    /**
     * Takes a snapshot of the current cached username and password, so it must run after
     * guardarDatosLogin for the biometric entry to hold the new credentials.
     */
    public static void guardarUsuarioBiometrico(Context context) {
        guardarPreferencia(context, ID_USUARIO_BIOMETRICO, new Usuario(UtilApp.getUsuario(context),UtilApp.getPasswordUsuario(context)).serialize());
    }

    public static Usuario recuperarUsuarioBiometrico(Context context) {
        return Usuario.create(recuperarPreferencia(context, ID_USUARIO_BIOMETRICO));
    }

    public static void borrarUsuarioBiometrico(Context context) {
        eliminarPreferencia(context, ID_USUARIO_BIOMETRICO);
    }

    /**
     * With nothing stored, the fingerprint option defaults to shown (true). A stored value counts
     * as true only when it is "true", ignoring case.
     */
    public static boolean recuperarMostrarHuella(Context context) {
        String mostrar = recuperarPreferencia(context, ID_MOSTRAR_HUELLA);
        if (stringNoNula(mostrar)) {
            return Boolean.valueOf(mostrar);
        } else {
            return true;
        }
    }

    public static void guardarMostrarHuella(Context context, boolean valor) {
        guardarPreferencia(context, ID_MOSTRAR_HUELLA, String.valueOf(valor));
    }

    /**
     * Case-insensitive match against ROLY, so "roly" and "Roly" also return true, and null returns
     * false.
     */
    public static boolean soloParaEstaApp(String appName) {
        boolean resultado = false;
        if (ROLY.equalsIgnoreCase(appName)) {
            resultado = true;
        }
        return resultado;
    }

    /**
     * Fills opcionesIdioma from the bundled raw file only when the list is empty, so repeated
     * calls add nothing. After a header line, each line holds four semicolon-separated fields: app
     * code, display name, database code, and drawable name, for example
     * "es;Nombre;es-ES;nombre_icono".
     */
    public static void generarListaIdioma(Context context) {
        if( opcionesIdioma.size() == 0) {
            try {
                InputStream inputStream = context.getResources().openRawResource(R.raw.nombres_languages);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String linea = bufferedReader.readLine(); // Leer primera línea para evitar las cabeceras.
                linea = bufferedReader.readLine();
                while (linea != null) {
                    IdiomaModel idioma = new IdiomaModel();
                    // A line with fewer than three separators makes indexOf return -1 and
                    // substring throw. The exception is swallowed, so parsing stops and only the
                    // languages read before that line are kept.
                    int iPos = linea.indexOf(";");
                    int iPos2 = linea.indexOf(";", iPos + 1);
                    idioma.idiomaAPP = linea.substring(0, iPos);
                    idioma.nombre = linea.substring(iPos + 1, iPos2);

                    int iPos3 = linea.indexOf(";", iPos2 + 1);
                    idioma.idiomaBDD = linea.substring(iPos2 + 1, iPos3);

                    String id = linea.substring(iPos3 + 1);
                    // getIdentifier returns 0 when no drawable has that name, so an entry can
                    // carry resId 0.
                    idioma.resId = context.getResources().getIdentifier(id, "drawable", context.getPackageName());
                    // pos equals the entry's index in the list, matching the indices used by
                    // getIdiomaApp and guardarInfoCargaCatalogo.
                    idioma.pos = opcionesIdioma.size();
                    opcionesIdioma.add(idioma);
                    linea = bufferedReader.readLine();
                }
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }
}
