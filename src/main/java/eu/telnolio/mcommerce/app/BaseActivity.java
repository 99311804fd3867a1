/*
 * Shared base for the app's screens: header, right-hand drawer, language spinner, login with
 * biometric unlock, catalog reload dialog, product search overlay and navigation. A subclass calls
 * onCreateBaseActivity after setting its layout. That call restores the screen state fields from
 * the saved or incoming bundle, fills the header and breadcrumb, builds the spinner and drawer,
 * and reopens search when a pending text arrived. The navegar methods store the target class under
 * KEY_IDP and the state under INTENT_EXTRA_COM for the next screen to read back. Login ends in
 * loginOK and continuarDespuesLogin. Search filters a model list, loaded once, through Filtrado
 * into SugerenciaAdapter.
 */
package eu.telnolio.mcommerce.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Ayuda;
import eu.telnolio.mcommerce.data.dto.Categoria;
import eu.telnolio.mcommerce.data.dto.DatosContacto;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.data.dto.Foto;
import eu.telnolio.mcommerce.data.dto.Genero;
import eu.telnolio.mcommerce.data.dto.IdiomaModel;
import eu.telnolio.mcommerce.data.dto.Modelo;
import eu.telnolio.mcommerce.data.dto.Usuario;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.NavMap;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.ws.AccesoWS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class BaseActivity extends FragmentActivity {
    /**
     * getClass() is evaluated on the running instance, so each subclass logs under its own simple
     * name, such as CarritoActivity, and not under BaseActivity.
     */
    public final String LOGTAG = getClass().getSimpleName();
    public static final String TRANSFER_OK = "00";
    public static final String TRANSFER_KO = "01";

    public static final String MENSAJE_OK = "OK";
    public static final String MENSAJE_KO = "KO";
    public static final String MENSAJE_INFO = "INFO";
    public static final String MENSAJE_VACIO = "nada";

    // PARMS COM
    public static final String INTENT_EXTRA_COM = "intentcom";
    public static final String INTENT_EXTRA_BASE = "intentbase";
    /**
     * Keys of the state bundle. generarDatosBundleActivity writes them from the matching ...Actual
     * fields, navegarNuevaPantalla ships the bundle under INTENT_EXTRA_COM, and
     * onCreateBaseActivity on the next screen reads them back, so both sides must use the same
     * key.
     */
    public static final String COM_GENERO = "c_genero";
    public static final String COM_FAMILIA = "c_familia";
    public static final String COM_COLOR = "c_color";
    public static final String COM_COLECCION = "c_coleccion";
    public static final String COM_MODELO = "c_modelo";
    public static final String COM_MODELO_RELACIONADO = "c_modeloRelac";
    public static final String COM_MODELO_PADRE = "c_modeloPadre";
    public static final String COM_OUTLET = "c_outlet";
    public static final String COM_CARRITO = "c_carrito";
    public static final String COM_CARRITO_DETALLE = "c_carrito_detalle";
    public static final String COM_CARRITO_DIRECCIONES = "c_direcciones";
    public static final String COM_CARRITO_PRODUCTO = "c_carrito_producto";
    public static final String COM_FILTROS_HEREDADOS = "c_filtros_heredados";
    public static final String COM_FILTRO = "c_filtro";
    public static final String COM_TITULO_PANTALLA = "c_titulo";
    public static final String COM_COLOR_NAME = "c_color_name";
    public static final String COM_ALMACEN = "c_almacen";
    public static final String COM_IMAGE_URL = "c_image";
    public static final String COM_PRODUCTO = "c_producto";
    public static final String COM_MODELO_NAME = "c_modelo_name";
    public static final String COM_MOSTRAR_RESULTADOS_BUSQUEDA = "c_resultados";
    public static final String COM_RESULTADOS_BUSQUEDA = "c_resultados_busqueda";

    // -------------------------
    // PARMS NAV MAP

    public static final String POSICION_ACTUAL_NAV_MAP = "posicionActualNavMap";
    /**
     * Breadcrumb keys: TITULO_NAV_MAP holds the trail so far and POSICION_ACTUAL_NAV_MAP the
     * current step. onCreateBaseActivity shows them in the header's navMap and posicionActual
     * views, and generarBundleComunModeloCategoria joins them to build the next trail.
     */
    public static final String TITULO_NAV_MAP = "tituloNavMap";

    // PARMS IDP
    public static final int NAVEGAR_PRINCIPAL = 0;
    public static final int NAVEGAR_VOLVER = 1;
    public static final int NAVEGAR_RECARGAR = 2;

    /**
     * Holds the fully qualified class name of the target screen. navegarNuevaPantalla resolves it
     * with Class.forName, so generarDatosBundle must have written a real class name here.
     */
    public static final String KEY_IDP = "idPantalla";

    /**
     * Help codes: recuperarCodigoAyuda picks one from the exact class of the current screen, and
     * AccesoDB.recuperarAyuda loads the help text stored under it.
     */
    public static final String ayuda_inicio = "login";
    public static final String ayuda_principal = "navegacion";
    public static final String ayuda_listado = "listado";
    public static final String ayuda_detalle = "detalle";
    public static final String ayuda_precios = "cantidadesprecios";
    public static final String ayuda_cart = "cart";
    public static final String ayuda_add = "addtocart";
    public static final String ayuda_procesarPedido1 = "procesarpedido1";
    public static final String ayuda_procesarPedido2 = "procesarpedido2";
    public static final String ayuda_procesarPedido3 = "procesarpedido3";
    public static final String ayuda_procesarPedido4 = "procesarpedido4";

    public static final String FILTRO_TEXTO = "filtroText";
    /**
     * Screen state that onCreateBaseActivity restores from the incoming bundle and
     * generarDatosBundleActivity carries forward. A field stays null when its key was absent from
     * the bundle.
     */
    protected String generoActual = null;
    protected String familiaActual = null;
    protected String colorActual = null;
    protected String coleccionActual = null;
    /**
     * outletActual starts false and stays false when the bundle has no COM_OUTLET.
     * concatenarNavMap uses it to replace the breadcrumb prefix with the outlet label.
     */
    protected Boolean outletActual = false;
    protected String modeloActual = null;
    protected String modeloRelacActual = null;
    protected String modeloPadreActual = null;
    protected String filtroActual = null;
    protected String tituloPantallaActual = null;
    protected String nombreColorActual = null;
    protected String almacenActual = null;
    protected String imageUrlActual = null;
    protected String productoActual = null;
    protected String modeloActualName = null;
    /**
     * These three are not read from the bundle. cargarElementosMenu and cargarItems fill them from
     * values kept by UtilApp or, when those are empty, trigger a web service call.
     */
    protected String monedaActual = null;
    protected String itemsCarrito = null;
    protected String itemsFavoritos = null;
    /**
     * Search text to type into the search overlay once the screen opens;
     * cargarBuscadorOmnipresente clears it after use.
     */
    protected String mostrarResultados = null;


    protected String posicionActualNavMap = null;

    protected String levelRolyActual = null;
    //Guarda los filtros locales para traernos la categoria, subcategoria, tipo prenda
    protected ArrayList<Filtro> filtrosCategoriaHeredados = null;


    /**
     * Written to the saved state in onSaveInstanceState and replaced by navegarPrincipal and
     * navegarPedidosFavoritos. navegarNuevaPantalla creates one only when none exists, and the
     * side menu sets it to null before opening a screen.
     */
    private NavMap navMap;

    private View coordinatorAntiguo;
    public DrawerLayout drawerLayout;
    private Context cxt;
    public FirebaseAnalytics mFirebaseAnalytics;
    private RelativeLayout rlCarrito;

    private FrameLayout pbCargando;


    private TextView tvFavoritoMenu;

    private LinearLayout loItemsCarrito;

    private TextView tvItemsCabecera;
    private TextView ml_login;
    private TextView ml_login_usuario;
    private View menuItemsCarrito;
    private TextView tvMenuLateralItems;

    private View menu_lateral_productos;
    private View menu_lateral_ROLY;
    /**
     * Only one bottom sheet is tracked: mostrarEmergente dismisses the previous one before
     * creating another. progess_login and identificacionHuella search this dialog for their views,
     * so they must run after it is created.
     */
    protected BottomSheetDialog bottomSheetDialog;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private View childLayout;
    /**
     * Belongs to the sheet in bottomSheetDialog and is replaced together with it;
     * esconderEmergente hides the sheet through it.
     */
    private BottomSheetBehavior<View> behavior;
    private Executor executor;

    /**
     * Static, so it is shared by all screens. identificacionHuella assigns it and switchBiometrico
     * uses it; switchBiometrico throws NullPointerException if no login sheet with the biometric
     * switch has been built yet.
     */
    private static MaterialSwitch sw;

    public final static String URL_JPG = ".jpg";

    private Spinner spinIdioma;
    private IdiomaAdapter idiomaAdapter;
    /**
     * Spinner position of the stored language; cambioIdioma returns the spinner to it when the
     * user cancels a language change.
     */
    private int posIdiomaActual;

    /**
     * Search source, loaded once by cargarResultsBuscador. Filtrado writes display flags straight
     * onto these Modelo objects.
     */
    private ArrayList<Modelo> resultsBuscador;

    /**
     * Latest text given to Filtrado.performFiltering; noLoginNoOutlet forwards it so the search
     * can reopen after login.
     */
    public String textoABuscar;

    public final static String NAV_MAP = "navMap";
    public final static int NULL_INT = 99;
    /**
     * The dialog opened by cargarCatalogo and dismissed by esconderCargaCatalogo.
     */
    private Dialog coordinatorCargaCatalogo;
    /**
     * Search overlay that cargarBuscadorOmnipresente adds to drawerLayout and
     * esconderCargaBuscador removes.
     */
    private View coordinatorCargaBuscador;

    public static final String TPV_OK = "10";
    public static final String TPV_KO = "11";
    public static final String TPV_CANCEL = "9915";
    public static final String TPV_SALDO = "0190";

    public View incCabecera;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Created on the first cargarCatalogo call and reused afterwards.
     */
    private AccesoWS accesoWS;
    private RelativeLayout rlPrecios;

    private MaterialSwitch switchPrecios;
    /**
     * Replaced each time cargarSugerenciaBusqueda runs. Item clicks and ejecutarBusquedaModelo
     * read the current one, so search must be opened before either runs.
     */
    private SugerenciaAdapter sugerenciaAdapter;


    /**
     * Only stores the context and the analytics instance. View setup is left to
     * onCreateBaseActivity, which a subclass calls after its own setContentView because it looks
     * up header, drawer, spinner and menu views by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cxt = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Must run after setContentView: every view below is found by id, and most lookups are used
     * without a null check. Order matters inside too: the cart header views are found before
     * cargarElementosMenu, whose cargarItems writes the cart count into them.
     */
    protected void onCreateBaseActivity(Bundle savedInstanceState) {

        // A saved state from the system wins; otherwise the bundle that navegarNuevaPantalla put
        // under INTENT_EXTRA_COM is used. With neither, the state fields keep their defaults, and
        // the inset and breadcrumb steps below are skipped.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getBundleExtra(INTENT_EXTRA_COM);

        if (savedInstanceState != null) {
            generoActual = savedInstanceState.getString(COM_GENERO);
            familiaActual = savedInstanceState.getString(COM_FAMILIA);
            colorActual = savedInstanceState.getString(COM_COLOR);
            coleccionActual = savedInstanceState.getString(COM_COLECCION);
            outletActual = savedInstanceState.containsKey(COM_OUTLET) ? savedInstanceState.getBoolean(COM_OUTLET) : false;
            modeloActual = savedInstanceState.getString(COM_MODELO);
            modeloRelacActual = savedInstanceState.getString(COM_MODELO_RELACIONADO);
            modeloPadreActual = savedInstanceState.getString(COM_MODELO_PADRE);
            filtroActual = savedInstanceState.getString(COM_FILTRO);
            tituloPantallaActual = savedInstanceState.getString(COM_TITULO_PANTALLA);
            nombreColorActual = savedInstanceState.getString(COM_COLOR_NAME);
            almacenActual = savedInstanceState.getString(COM_ALMACEN);
            imageUrlActual = savedInstanceState.getString(COM_IMAGE_URL);
            productoActual = savedInstanceState.getString(COM_PRODUCTO);
            modeloActualName = savedInstanceState.getString(COM_MODELO_NAME);
            mostrarResultados = savedInstanceState.getString(COM_MOSTRAR_RESULTADOS_BUSQUEDA);
            posicionActualNavMap = savedInstanceState.getString(POSICION_ACTUAL_NAV_MAP);
            // The inherited category filters arrive as a parcelable list;
            // generarBundleComunModeloCategoria appends to this field before passing it on.
            filtrosCategoriaHeredados = savedInstanceState.getParcelableArrayList(COM_FILTROS_HEREDADOS);

            // Sets the header's top padding to the status bar height so its content sits below the
            // status bar; left, right and bottom padding are kept.
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.incCabecera), (v, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                v.setPadding(
                        v.getPaddingLeft(),
                        insets.top,
                        v.getPaddingRight(),
                        v.getPaddingBottom()
                );
                // Returning the insets unconsumed lets other views still receive them.
                return windowInsets;
            });

            // The start screen keeps its breadcrumb area as the layout defines it. Every other
            // screen hides the area and shows it again only when a trail or a position arrived.
            if (!StartScreenActivity.class.equals(getClass())) {
                View breadcrumbContainerLayout = findViewById(R.id.incCabecera).findViewById(R.id.loNavMap);
                breadcrumbContainerLayout.setVisibility(View.GONE);

                // Each part is shown only when present. Example: a TITULO_NAV_MAP of "Products"
                // with no position shows the area with the trail text and hides posicionActual; a
                // position alone hides navMap instead.
                if (UtilApp.stringNoNula(savedInstanceState.getString(TITULO_NAV_MAP))
                        || UtilApp.stringNoNula(posicionActualNavMap)) {
                    breadcrumbContainerLayout.setVisibility(View.VISIBLE);
                    TextView stepsTextView = findViewById(R.id.incCabecera).findViewById(R.id.navMap);

                    if (UtilApp.stringNoNula(savedInstanceState.getString(TITULO_NAV_MAP))) {
                        stepsTextView.setText(savedInstanceState.getString(TITULO_NAV_MAP));
                    } else {
                        stepsTextView.setVisibility(View.GONE);
                    }

                    TextView positionTextView = findViewById(R.id.incCabecera).findViewById(R.id.posicionActual);

                    if (UtilApp.stringNoNula(posicionActualNavMap)) {
                        positionTextView.setText(posicionActualNavMap);
                    } else {
                        positionTextView.setVisibility(View.GONE);
                    }
                }
            }
        }

        if ("https://api.example:2087".equals("https://dev-api.example:2087")) {

            RelativeLayout appHeader = findViewById(R.id.incCabecera).findViewById(R.id.appCabecera);
            appHeader.setBackgroundColor(cxt.getColor(R.color.orange));
        }

        // The title text view can be missing from a layout, hence the null check.
        if (UtilApp.stringNoNula(tituloPantallaActual)) {

            TextView tvCabeceraTitulo = findViewById(R.id.incCabecera).findViewById(R.id.cabeceraTitulo);
            if (tvCabeceraTitulo != null) {
                tvCabeceraTitulo.setText(tituloPantallaActual);
            }
        }

        // Both are looked up inside the included header and may be null when the header lacks
        // them, which recuperarItemsCarrito and cargarElementosMenu check.
        loItemsCarrito = findViewById(R.id.incCabecera).findViewById(R.id.loItemsCarrito);
        tvItemsCabecera = findViewById(R.id.incCabecera).findViewById(R.id.tvItemsCarrito);

        cargarIdiomas();
        cargarElementosMenu();

        drawerLayout = findViewById(R.id.drawerLayout);

        // The toggle's open and close callbacks invalidate the options menu so it is rebuilt for
        // the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.outline_more_vert_black_24, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
            }

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {

                // The home item toggles the right-hand drawer; returning false reports the item as
                // not handled.
                if (item != null && item.getItemId() == android.R.id.home) {
                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
                return false;
            }
        };


        drawerLayout.setDrawerListener(drawerToggle);
        if (drawerLayout != null) {
            // Unlocked so the drawer can be opened by a swipe as well as by mostrarMenu.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }


        // May be missing from a layout; mostrarPBCargando and ocultarPBCargando then do nothing.
        pbCargando = findViewById(R.id.pbCargando);


        // A pending search text, for example one carried through login by noLoginNoOutlet, reopens
        // the search overlay with that text.
        if (UtilApp.stringNoNula(mostrarResultados)) {
            cargarBuscadorOmnipresente();
        }
    }

    private void cargarIdiomas() {

        // Fills UtilApp.opcionesIdioma, which both IdiomaAdapter and SpinnerInteractionListener
        // index by spinner position, so it must be built before the adapter is set.
        UtilApp.generarListaIdioma(cxt);

        spinIdioma = findViewById(R.id.spinIdioma);

        // Adapter
        idiomaAdapter = new IdiomaAdapter(this, R.layout.spinner_idioma, UtilApp.opcionesIdioma, getResources());

        spinIdioma.setAdapter(idiomaAdapter);

        // Set listener
        SpinnerInteractionListener interestingListener = new SpinnerInteractionListener();
        // One listener handles both touch and selection, so a touch sets the flag that tells
        // onItemSelected the selection came from the user rather than from setSelection.
        spinIdioma.setOnTouchListener(interestingListener);
        spinIdioma.setOnItemSelectedListener(interestingListener);

        String idioma = UtilApp.getIdiomaBBDD(this);

        // Selects the position of the stored language. When no option matches, the spinner and
        // posIdiomaActual stay at position 0.
        if (UtilApp.stringNoNula(idioma)) {
            for (int pos = 0; pos < UtilApp.opcionesIdioma.size(); pos++) {
                if (UtilApp.opcionesIdioma.get(pos).idiomaBDD.equals(idioma)) {
                    spinIdioma.setSelection(pos);

                    posIdiomaActual = pos;
                    break;
                }
            }
        }
    }

    /**
     * Each call inflates a new overlay and adds it to drawerLayout on top of the screen;
     * coordinatorCargaBuscador keeps the latest one for esconderCargaBuscador.
     */
    public void cargarBuscadorOmnipresente() {

        coordinatorCargaBuscador = getLayoutInflater().inflate(R.layout.dialog_buscador, null);
        drawerLayout.addView(coordinatorCargaBuscador);

        coordinatorCargaBuscador.findViewById(R.id.rlBusquedaDialog).setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));

        AutoCompleteTextView filtroText = coordinatorCargaBuscador.findViewById(R.id.autoProdBusquedaDialog);
        RelativeLayout busqueda = coordinatorCargaBuscador.findViewById(R.id.rlBusquedaDialog);
        RelativeLayout tvBusqueda = coordinatorCargaBuscador.findViewById(R.id.busqueda_dialog_x);
        RelativeLayout rlPrincipal = coordinatorCargaBuscador.findViewById(R.id.rlDialog_taparFondo);

        // The adapter and listeners are attached before the text is set below, so prefilled text
        // already runs through the text watcher and the filter.
        cargarSugerenciaBusqueda(filtroText, busqueda, tvBusqueda, rlPrincipal);

        // set cursor focus when opening the keyboard
        filtroText.requestFocus();

        // Text carried in mostrarResultados is typed in once and then cleared, so it is not
        // applied again.
        if (UtilApp.stringNoNula(mostrarResultados)) {
            filtroText.setText(mostrarResultados);
            mostrarResultados = null;
        }

        // Opens the keyboard for the search field that has just received focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(filtroText, InputMethodManager.SHOW_IMPLICIT);


        // Tapping the search bar runs the full search. The close button and the dim background
        // both lower and remove the overlay through bajarBuscador.
        busqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ejecutarBusquedaModelo(filtroText, busqueda, tvBusqueda, rlPrincipal);
            }

        });

        tvBusqueda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bajarBuscador(filtroText, busqueda, tvBusqueda, rlPrincipal);
            }
        });

        rlPrincipal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bajarBuscador(filtroText, busqueda, tvBusqueda, rlPrincipal);
            }
        });


    }

    /**
     * Removes only the overlay referenced by coordinatorCargaBuscador, and does nothing if search
     * was never opened.
     */
    public void esconderCargaBuscador() {
        if (coordinatorCargaBuscador != null) {
            drawerLayout.removeView(coordinatorCargaBuscador);
        }
    }



    /**
     * Reverses the top placement set by the text watcher: the bar goes back to the parent bottom,
     * focus is dropped, the close button is hidden and the white cover behind the bar is cleared.
     * The overlay is then removed.
     */
    public void bajarBuscador(AutoCompleteTextView autoProdBusqueda, RelativeLayout busqueda, RelativeLayout tvBusqueda, RelativeLayout rlPrincipal) {
        if (autoProdBusqueda != null) {
            RelativeLayout.LayoutParams paramsBusqueda = (RelativeLayout.LayoutParams) busqueda.getLayoutParams();
            paramsBusqueda.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsBusqueda.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            busqueda.setLayoutParams(paramsBusqueda);

            autoProdBusqueda.clearFocus();
            if (tvBusqueda != null) {
                tvBusqueda.setVisibility(View.GONE);
                RelativeLayout tapaNavBarPrincipalBusqueda = busqueda.findViewById(R.id.tapaNavBarPrincipal);
                if (tapaNavBarPrincipalBusqueda != null) {
                    tapaNavBarPrincipalBusqueda.setBackground(null);
                }
            }
        }

        esconderCargaBuscador();
    }

    ///////////////////////
    //Sección de la búsqueda
    public void cargarResultsBuscador() {
        // Reuses the list once it has items; an empty or missing list is loaded again on the next
        // call.
        if (resultsBuscador != null && resultsBuscador.size() != 0) return;

        // The two database reads differ only in their third argument and are joined in call order.
        // Filtrado walks the list in that order, which decides which matches fill the limits
        // first.
        resultsBuscador = new ArrayList<Modelo>(AccesoDB.recuperarListaModeloPorFiltro(this, null, false, null, null, false));
        resultsBuscador.addAll(AccesoDB.recuperarListaModeloPorFiltro(this, null, true, null, null, false));
    }

    //Lanzamos el buscador
    public void cargarSugerenciaBusqueda(AutoCompleteTextView auto, RelativeLayout busqueda, RelativeLayout tvBusqueda, RelativeLayout rlPrincipal) {

        // previously indexed items list
        cargarResultsBuscador();

        // paramsBusqueda is read once here and changed in place by the text watcher below, so
        // every keystroke edits the same layout params object of the search bar.
        RelativeLayout.LayoutParams paramsBusqueda = (RelativeLayout.LayoutParams) busqueda.getLayoutParams();
        sugerenciaAdapter = new SugerenciaAdapter(cxt, auto, busqueda, tvBusqueda, rlPrincipal);
        auto.setAdapter(sugerenciaAdapter);
        // Gaining focus shows the dim background and the close button. Losing focus changes
        // nothing here; bajarBuscador hides them.
        auto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (rlPrincipal != null) {
                        rlPrincipal.setVisibility(View.VISIBLE);
                    }
                    if (tvBusqueda != null) {
                        tvBusqueda.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Enter runs the same full search as tapping the bar, using the current text.
        auto.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Returning true keeps the key from reaching the text field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Log.w("ROLY.Buscar", "PrincipalActivity.KEYCODE_SEARCH");
                    ejecutarBusquedaModelo(auto, busqueda, tvBusqueda, rlPrincipal);

                    return true;
                }
                return false;
            }
        });

        // Debounce: each change schedules a filter run 100 ms later, and the next change cancels
        // the pending run first, since onTextChanged runs before afterTextChanged. Example: typing
        // "pol" with 50 ms between keys filters once, for "pol", 100 ms after the last key.
        auto.addTextChangedListener(new TextWatcher() {
            final Handler handler = new Handler();
            Runnable runnable;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(runnable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {


                // White cover behind the bar; bajarBuscador clears it again.
                RelativeLayout tapaNavBarPrincipal = busqueda.findViewById(R.id.tapaNavBarPrincipal);

                if (tapaNavBarPrincipal != null) {
                    tapaNavBarPrincipal.setBackground(getDrawable(R.drawable.blanco));
                }

                // Each change moves the bar from the parent bottom to the parent top.
                paramsBusqueda.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                paramsBusqueda.addRule(RelativeLayout.START_OF);

                paramsBusqueda.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                busqueda.setLayoutParams(paramsBusqueda);

                // Filtrado is built fresh each time from resultsBuscador and sends its results to
                // the current sugerenciaAdapter.
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        new Filtrado(resultsBuscador, sugerenciaAdapter).filter(s);
                        Log.w("ROLY.Buscar", "afterTextChanged " + s);
                    }
                };
                handler.postDelayed(runnable, 100);

            }

        });
        // For an outlet model picked by a user without login, the login sheet opens instead and
        // the search text is kept for after login. Otherwise the overlay closes and the model's
        // detail screen opens.
        auto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Log.w("ROLY.Buscar", "onItemClick");
                Modelo modeloBuscador = sugerenciaAdapter.getItem(position);

                /*
                 * Para usuarios no identificados
                 */
                if (modeloBuscador.isOutlet && UtilApp.usuarioNoIdentificado(getApplicationContext()) ) {


                    noLoginNoOutlet();


                /* PARA USUARIOS IDENTIFICADOS */
                } else {

                    esconderCargaBuscador();
                    // Reset to an empty string before navegarDetalleModelo copies the current
                    // state fields into its bundle.
                    colorActual = "";
                    navegarDetalleModelo(modeloBuscador.IDSAP, modeloBuscador.isOutlet);

                }


            }
        });
    }

    /**
     * Closes the search overlay and opens the login sheet. The target bundle is this same screen
     * class with the current state plus the search text under COM_MOSTRAR_RESULTADOS_BUSQUEDA,
     * which onCreateBaseActivity turns back into an open search.
     */
    public void noLoginNoOutlet() {

        esconderCargaBuscador();

        Bundle buscador = generarDatosBundleActivityTraspaso();
        buscador.putString(COM_MOSTRAR_RESULTADOS_BUSQUEDA, textoABuscar);

        mostrarEmergenteLogin(generarDatosBundle(getClass(), buscador));
    }

    ///////////////

    private void cargarElementosMenu() {

        // Builds the drawer from the login state. A logged-in user (usuarioNoIdentificado false)
        // gets the logout text, user name, prices row, cart and outlet entries; otherwise these
        // are hidden or switched to login. refrescarUsuario runs this again after login.
        rlPrecios = findViewById(R.id.menu_lateral_rlPrecios);

        rlCarrito = findViewById(R.id.rlMenuLateralCarrito);
        ml_login = findViewById(R.id.menu_lateral_login_texto);
        ml_login_usuario = findViewById(R.id.menu_lateral_login_usuario);
        RelativeLayout rlFavoritos = findViewById(R.id.menu_lateral_favorito);
        tvFavoritoMenu = findViewById(R.id.tvItemsFavoritos);

        // View.findViewById also matches the view itself, so this returns rlCarrito, and the
        // cart's spoken label is written on that row.
        menuItemsCarrito = rlCarrito.findViewById(R.id.rlMenuLateralCarrito);
        tvMenuLateralItems = rlCarrito.findViewById(R.id.tvMenuLateralItemsCarrito);

        menu_lateral_productos = findViewById(R.id.menu_lateral_productos);
        // Both collapsible sections start described as collapsed; onClick_item_menu_lateral
        // updates the description when they open or close.
        contentDescriptionDesplegables(menu_lateral_productos, true, getString(R.string.menu_section_products));

        menu_lateral_ROLY = findViewById(R.id.menu_lateral_ROLY);
        contentDescriptionDesplegables(menu_lateral_ROLY, true, getString(R.string.accessibility_menu_section_roly));

        final TextView menu_lateral_acercade = findViewById(R.id.menu_lateral_acercade);
        menu_lateral_acercade.setText(getString(R.string.menu_section_about));

        cargarItems();

        /* Logicas para login */
        LinearLayout lmenu_lateral_outlet = findViewById(R.id.lmenu_lateral_outlet);

        if (!UtilApp.usuarioNoIdentificado(getApplicationContext())) {

            if (loItemsCarrito != null) {
                loItemsCarrito.setVisibility(View.VISIBLE);
            }

            rlPrecios.setVisibility(View.VISIBLE);
            rlCarrito.setVisibility(View.VISIBLE);

            ml_login.setText(R.string.menu_section_logout);
            ml_login_usuario.setVisibility(View.VISIBLE);

            ml_login_usuario.setText(UtilApp.getUsuario(this));
            lmenu_lateral_outlet.setVisibility(View.VISIBLE);


            // Currency comes from the field, then from the stored value; only when both are empty
            // is the basic parameters service called.
            if (monedaActual == null || monedaActual == "") {
                monedaActual = UtilApp.getMoneda(this);

                if (monedaActual == null || monedaActual == "") {

                    new RESTLlamadaRespuesta(cxt, "GetBasicParams");

                }
            }


        } else {


            // For a visitor the cart row keeps its layout visibility. Only prices, user name and
            // outlet are hidden, and the entry reads as login.
            rlPrecios.setVisibility(View.GONE);
            ml_login.setText(R.string.menu_section_login);
            ml_login_usuario.setVisibility(View.GONE);

            lmenu_lateral_outlet.setVisibility(View.GONE);
        }

        /*
         * Switch Precios
         */

        switchPrecios = findViewById(R.id.menu_lateral_tbPrecios);


        //Lo marcamos dependendiendo si tenemos preferencias sobre si mostrar los precios
        switchPrecios.setChecked(UtilApp.getMostrarPrecios(getApplicationContext()));

        // Saves the choice. Only the cart, model detail and AddCarritoBehaviour screens are
        // restarted through navegarRecargar so they redraw.
        switchPrecios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //Actualizamos las preferencias de mostrar precio
                UtilApp.guardarMostrarPrecios(getApplicationContext(), isChecked);

                if (cxt.getClass().equals(CarritoActivity.class) || cxt.getClass().equals(ModeloDetalleActivity.class) ||cxt.getClass().equals(AddCarritoBehaviour.class)) {
                    navegarRecargar();
                }
            }
        });
    }

    /**
     * On each start, an expired session clears the login data, resets the initial-language flag
     * and, outside the start screen, returns home. The login time is then refreshed in either
     * case.
     */
    @Override
    public void onStart() {

        super.onStart();
        if (UtilApp.superadoTimeOut(cxt)) {
            UtilApp.eliminarDatosLogin(cxt);
            // With the flag at "false", the next programmatic spinner selection in
            // SpinnerInteractionListener saves the language again and reloads the screen.
            UtilApp.guardarConfiguracionIdiomaInicio(cxt, "false");

            if (!StartScreenActivity.class.equals(getClass())) {
                navegarPrincipal();
            }
        }

        UtilApp.actualizarHoraLogin(cxt);
    }

    /**
     * cerrarEmergenteLogin hides whatever sheet bottomSheetDialog holds, not only the login one,
     * so any sheet from mostrarEmergente is hidden when the screen resumes.
     */
    @Override
    public void onResume() {

        super.onResume();

        cerrarEmergenteLogin();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Syncs the toggle's indicator with the drawer after the restore steps of onCreate are done.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only NAV_MAP is added here; the ...Actual fields are not written to outState.
        super.onSaveInstanceState(outState);

        outState.putSerializable(NAV_MAP, navMap);
    }

    // *******************************************************************************************************************
    // UI CONTROL
    // *******************************************************************************************************************

    protected void mostrarPBCargando() {
        if (pbCargando != null) {
            pbCargando.setVisibility(View.VISIBLE);
        }
    }

    protected void ocultarPBCargando() {
        if (pbCargando != null) {
            pbCargando.setVisibility(View.GONE);

        }
    }

    /**
     * Empty handler with the View parameter that layout onClick attributes require.
     */
    public void doNothing(View view) {
        // NADA
    }

    /**
     * Hook called when a mostrarEmergente sheet reaches the hidden state and when the slide-down
     * in esconderEmergenteAntiguo ends. It is empty here, and subclasses override it.
     */
    public void finAnimacion() {
        // SI SE NECESITA HAY QUE IMPLEMENTARLO
    }

    /**
     * Hook called just before a sheet or old-style overlay is closed from its close button or, for
     * the old-style overlay, its background. It is empty here.
     */
    public void forzarCerrar() {
        // SI SE NECESITA HAY QUE IMPLEMENTARLO
    }

    //Emergente concretado

    public View mostrarEmergente(int idLayout, int titulo, boolean completo) {
        // Cierra el bottomSheetDialog si está abierto.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }

        // Builds a fresh bottom sheet around idLayout, replacing any sheet already shown. titulo
        // is a string resource id and is used only when completo is false. The returned root lets
        // the caller find the views of the inflated content.
        View rootView;

        // Infla el layout correspondiente según el valor de completo. Si completo es verdadero, infla el layout de pantalla completa. Si no, infla el layout normal con un título.
        if (completo) {
            rootView = getLayoutInflater().inflate(R.layout.dialog_nuevo_emergente_pantalla_completa_stub, null);
        } else {
            rootView = getLayoutInflater().inflate(R.layout.dialog_nuevo_emergente_stub, null);
            TextView tvTitulo = rootView.findViewById(R.id.tituloEmergente);
            tvTitulo.setText(titulo);
        }

        // Infla el layout_stub en el rootView con el layout correspondiente.
        ViewStub stub = rootView.findViewById(R.id.layout_stub);
        // The stub is replaced by the content of idLayout. A ViewStub can be inflated only once,
        // which holds because each call inflates a new root.
        stub.setLayoutResource(idLayout);
        stub.inflate();

        // Crea un nuevo BottomSheetDialog con el rootView inflado.
        bottomSheetDialog = new BottomSheetDialog(this, R.style.MiBottomSheetStyle);
        bottomSheetDialog.setContentView(rootView);

        // Establece si el bottomSheetDialog puede ser cancelado o no.
        bottomSheetDialog.setCancelable(!completo);
        // With completo true, neither back nor a tap outside closes the sheet.
        bottomSheetDialog.setCanceledOnTouchOutside(!completo);

        // Establece el comportamiento del bottomSheetDialog.
        behavior = BottomSheetBehavior.from((View) rootView.getParent());
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // llama al método finAnimacion cuando el bottomSheetDialog se oculta.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finAnimacion();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // No es necesario implementar este método.
            }
        });

        // Asigna un OnClickListener al botón de cerrar.
        if (!completo) {
            // Only the normal layout has a close button; forzarCerrar runs before the sheet is
            // hidden.
            rootView.findViewById(R.id.emergenteCerrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forzarCerrar();
                    esconderEmergente();
                }
            });

            // Muestra el bottomSheetDialog si no es de pantalla completa.
            bottomSheetDialog.show();
        }

        // For completo true the dialog is built but not shown; the caller shows bottomSheetDialog
        // after filling the returned view.
        return rootView;
    }

    // Sobrecarga el método mostrarEmergente para que pueda ser llamado sin especificar si se trata de un emergente completo o no. Además, este método llama al otro método mostrarEmergente con el valor de completo como falso por defecto.
    public View mostrarEmergente(int idLayout, int titulo) {
        return mostrarEmergente(idLayout, titulo, false);
    }

    // Este método se encarga de esconder el emergente si está visible
    public void esconderEmergente() {
        // Comprueba si bottomSheetDialog no es nulo y si está visible
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            // Establece el estado de comportamiento de BottomSheetBehavior en STATE_HIDDEN
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }


    /**
     * For a visitor, shows the login sheet, with parametros as the screen to open after login. For
     * a logged-in user, opens parametros directly. A null parametros comes only from the drawer's
     * login entry, which calls this only for visitors.
     */
    public void mostrarEmergenteLogin(Bundle parametros) {

        if (UtilApp.usuarioNoIdentificado(cxt)) {

            View view_login = mostrarEmergente(R.layout.dialog_login_stub, R.string.login_pop_up_title);

            TextInputLayout emailLayout = view_login.findViewById(R.id.emailLayout);
            TextInputEditText edtLoginUser = view_login.findViewById(R.id.edtLoginUser);
            TextInputLayout passwordLayout = view_login.findViewById(R.id.passwordLayout);
            TextInputEditText edtLoginPass = view_login.findViewById(R.id.edtLoginPass);

            // Prefills the last stored user name.
            String usuario = UtilApp.getUsuario(BaseActivity.this);
            edtLoginUser.setText(usuario);
            limpiar_error_editText(emailLayout, edtLoginUser);
            //Si es un usuario de pruebas autocompletamos la password
            if (usuario.contains("@example")) {
                edtLoginPass.setText("<TEST_PASSWORD>");
            }

            limpiar_error_editText(passwordLayout, edtLoginPass);
            view_login.findViewById(R.id.v_custom_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Spaces are removed only for these empty checks. Example: a user field of "
                    // " fails with the email error, and focus returns to the user field.
                    String usu = edtLoginUser.getText().toString().replace(" ", "");
                    String pass = edtLoginPass.getText().toString().replace(" ", "");

                    if (usu.isEmpty()) {
                        emailLayout.setError(getString(R.string.login_pop_up_email_error));
                        edtLoginUser.requestFocus();

                    } else if (pass.isEmpty()) {

                        passwordLayout.setError(getString(R.string.login_pop_up_password_error));
                        edtLoginPass.requestFocus();
                    } else {

                        //not empty
                        progess_login();
                        // The progress spinner replaces the button label first; the fields then go
                        // to login exactly as typed, spaces included.
                        identificacionCliente(edtLoginUser.getText().toString(), edtLoginPass.getText().toString(), parametros);
                    }

                }
            });


            // Runs after mostrarEmergente has built bottomSheetDialog, because
            // identificacionHuella searches it for the biometric row and switch.
            identificacionHuella(parametros);

        } else {
            navegarNuevaPantalla(parametros);
        }
    }

    /**
     * Clears the layout's error on any text change. Each call adds another watcher;
     * mostrarEmergenteLogin calls it on freshly inflated fields.
     */
    public void limpiar_error_editText(TextInputLayout til, TextInputEditText tie) {

        tie.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                til.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Needs bottomSheetDialog to exist. It finds the button in the current sheet and swaps the
     * button's icon and label for the progress bar.
     */
    public void progess_login() {


        View mCustomBtn = bottomSheetDialog.findViewById(R.id.v_custom_btn);
        if (mCustomBtn != null) {
            mostrar_boton_progress(mCustomBtn);
        }
    }

    public void mostrar_boton_progress(View mCustomButton) {


        if (mCustomButton != null) {

            View mCustomButtonIV = mCustomButton.findViewById(R.id.iv_custom_btn);
            if (mCustomButtonIV != null) {
                mCustomButtonIV.setVisibility(View.GONE);
            }
            ProgressBar mCustomButtonIP = mCustomButton.findViewById(R.id.pb_custom_btn);
            if (mCustomButtonIP != null) {
                mCustomButtonIP.setVisibility(View.VISIBLE);
            }
            TextView mCustomButtonTV = mCustomButton.findViewById(R.id.tv_custom_btn);
            if (mCustomButtonTV != null) {
                mCustomButtonTV.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reverse of mostrar_boton_progress, but it looks the three ids up in the activity's own view
     * hierarchy; any that are not found are skipped.
     */
    public void esconder_boton_progress() {

        View mCustomButtonIV = findViewById(R.id.iv_custom_btn);
        if (mCustomButtonIV != null) {
            mCustomButtonIV.setVisibility(View.VISIBLE);
        }
        ProgressBar mCustomButtonIP = findViewById(R.id.pb_custom_btn);
        if (mCustomButtonIP != null) {
            mCustomButtonIP.setVisibility(View.GONE);
        }
        TextView mCustomButtonTV = findViewById(R.id.tv_custom_btn);
        if (mCustomButtonTV != null) {
            mCustomButtonTV.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hides the current bottom sheet through esconderEmergente.
     */
    public void cerrarEmergenteLogin() {

        esconderEmergente();
    }

    public void cargarCatalogo() {
        // Llama al método cargarCatalogo con false y null como parámetros.
        cargarCatalogo(false, null);
    }

    public void cargarCatalogo(IdiomaModel idioma) {
        // Llama al método cargarCatalogo con true y el objeto IdiomaModel proporcionado como parámetros.
        cargarCatalogo(true, idioma);
    }

    /**
     * datosBase true comes from the language change path and adds the slide animation; a null
     * idioma keeps the layout's default text. Opens a full-screen dialog that blocks the screen
     * until esconderCargaCatalogo closes it, then starts the reload in AccesoWS.
     */
    public void cargarCatalogo(boolean datosBase, IdiomaModel idioma) {

        // Si el idioma no es nulo, mostramos mensaje con idioma adecuado
        final String idiomaMensaje;
        if (idioma != null) {
            // recuperarNuevoIdioma also sets the process default Locale to the new language as a
            // side effect.
            idiomaMensaje = recuperarNuevoIdioma(idioma, R.string.catalog_updating_database);
        } else {
            idiomaMensaje = null;
        }

        // Crea el diálogo de carga personalizado
        final Dialog coordinatorCargaMensaje = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        coordinatorCargaMensaje.requestWindowFeature(Window.FEATURE_NO_TITLE);
        coordinatorCargaMensaje.setContentView(R.layout.dialog_cargarcatalogo);
        // Not cancelable, so back does not close it; only esconderCargaCatalogo dismisses it.
        coordinatorCargaMensaje.setCancelable(false);

        // Ajusta el tamaño y la animación del diálogo
        if (coordinatorCargaMensaje.getWindow() != null) {
            coordinatorCargaMensaje.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            if (datosBase) {
                coordinatorCargaMensaje.getWindow().setWindowAnimations(R.style.DialogSlideAnimation);
            }
        }

        // Obtiene las vistas necesarias
        View cargarCatalogo = coordinatorCargaMensaje.findViewById(R.id.cargarCatalogo);
        TextView textPorcentaje = coordinatorCargaMensaje.findViewById(R.id.textLoading);

        // Si el idioma no es nulo, mostrar mensaje con idioma adecuado
        if (idiomaMensaje != null && textPorcentaje != null) {
            textPorcentaje.setText(idiomaMensaje);
        }

        // Muestra el diálogo de carga
        coordinatorCargaMensaje.show();

        // Hace que el diálogo de carga sea accesible
        if (cargarCatalogo != null) {
            // Moves accessibility focus to the dialog and announces its text, so screen reader
            // users hear that loading has started.
            cargarCatalogo.setFocusable(true);
            cargarCatalogo.setFocusableInTouchMode(true);

            // Pone el foco en el diálogo de carga
            cargarCatalogo.requestFocus();

            // Notifica el cambio a los servicios de accesibilidad
            cargarCatalogo.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

            // Anuncia el texto al usuario
            if (textPorcentaje != null && textPorcentaje.getText() != null) {
                textPorcentaje.announceForAccessibility(textPorcentaje.getText());
            }
        }

        // Almacena el diálogo de carga personalizado
        this.coordinatorCargaCatalogo = coordinatorCargaMensaje;

        if (accesoWS == null) {
            accesoWS = new AccesoWS();
        }
        // Starts only after the dialog is stored in the field, so esconderCargaCatalogo can find
        // it however soon the reload reports back.
        accesoWS.recargarCatalogo(this, cargarCatalogo, idioma);

    }

    /**
     * Shows 100% and a full bar, then dismisses the dialog after the
     * duracion_emergente_slide_down_pantalla_completa delay. Any exception, such as a missing text
     * view or bar, is ignored, so the caller's flow continues.
     */
    public void esconderCargaCatalogo() {
        try {
            // Si el diálogo de carga personalizado existe y está mostrado, ciérralo
            if (this.coordinatorCargaCatalogo != null && this.coordinatorCargaCatalogo.isShowing() && !isFinishing() && !isDestroyed()) {

                // Obtén la vista del porcentaje de carga
                TextView textPorcentaje = coordinatorCargaCatalogo.findViewById(R.id.textLoadingPorcentaje);
                textPorcentaje.setText("100%");
                ProgressBar pbLoading = coordinatorCargaCatalogo.findViewById(R.id.pbLoading);

                // Completa la barra de progreso y cierra el diálogo tras la animación
                pbLoading.setProgress(100);
                // Kept in a local so the delayed action dismisses this dialog even if the field
                // changes in the meantime.
                final Dialog dialog = coordinatorCargaCatalogo;
                pbLoading.postDelayed(() -> {
                    // Checked again when the action runs, because the activity can finish during
                    // the delay.
                    if (dialog != null && dialog.isShowing() && !isFinishing()
                            && !isDestroyed()) {
                        dialog.dismiss();
                    }
                    coordinatorCargaCatalogo = null;
                }, getResources().getInteger(R.integer.duracion_emergente_slide_down_pantalla_completa));

            }
        } catch (Exception e) {

            // Se ignora
        }
    }


    /**
     * Overridable entry points: the drawer's update entry calls ejecutarRecargaCatalogo, and a
     * confirmed language change calls ejecutarCargaCatalogoCambioIdioma.
     */
    protected void ejecutarRecargaCatalogo() {
        cargarCatalogo();
    }

    protected void ejecutarCargaCatalogoCambioIdioma(IdiomaModel idioma) {
        cargarCatalogo(idioma);
    }

    /**
     * A polite live region makes accessibility services announce the new description. Example:
     * titulo "Products" with plegado true gives "Products " followed by the collapsed string.
     */
    private void contentDescriptionDesplegables(View menu_lateral, Boolean plegado, String titulo) {

        menu_lateral.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);

        menu_lateral.setContentDescription(
                (plegado ? titulo + " " + getString(R.string.accessibility_section_collapsed)
                        : titulo + " " + getString(R.string.accessibility_section_expanded))
        );
    }

    /**
     * Counts come from the fields, then from stored values. If either is still empty and the
     * device is online with a stored user, the stored credentials are sent to login and neither
     * count is shown here; otherwise both are written to the views.
     */
    public void cargarItems() {

        boolean actualizarItems = false;

        if (itemsCarrito == null || itemsCarrito == "") {

            itemsCarrito = UtilApp.getItemsCarrito(getApplicationContext());

            if (itemsCarrito == null || itemsCarrito == "") {

                if (UtilApp.isOnline(getApplicationContext()) && UtilApp.stringNoNula(UtilApp.getUsuario(cxt))) {
                    actualizarItems = true;
                }
            }
        }

        if (itemsFavoritos == null || itemsFavoritos == "") {

            itemsFavoritos = UtilApp.getItemsFavoritos(getApplicationContext());

            if (itemsFavoritos == null || itemsFavoritos == "") {

                if (UtilApp.isOnline(getApplicationContext()) && UtilApp.stringNoNula(UtilApp.getUsuario(cxt))) {
                    actualizarItems = true;
                }
            }
        }

        if (actualizarItems) {
            llamarWSLogin();
            Log.v("ROLY.Tiempos", "items");
        } else {
            recuperarItemsCarrito(itemsCarrito);
            recuperarItemsFavoritos(itemsFavoritos);
        }
    }

    /**
     * Empty input becomes "0". The value goes into the field and into UtilApp storage before the
     * views read it, since escribirItemsCarrito uses the field.
     */
    public void recuperarItemsCarrito(String items) {

        if (!UtilApp.stringNoNula(items)) {
            items = "0";
        }

        itemsCarrito = items;
        UtilApp.guardarItemsCarrito(cxt, items);

        if (tvItemsCabecera != null) {
            tvItemsCabecera.setText(items);
        }

        escribirItemsCarrito(loItemsCarrito);
        escribirItemsCarrito(menuItemsCarrito);

        // Used without a null check, so the drawer must contain this view.
        tvMenuLateralItems.setText(items);

    }

    /**
     * Builds the spoken label from the cart label and itemsCarrito. Example: "1" gives the
     * one-item text; "0" or "3" gives the multiple-items text.
     */
    private void escribirItemsCarrito(View view) {
        if (view != null) {

            String contenido = getString(R.string.menu_section_cart) + ", " + itemsCarrito + " ";
           if (itemsCarrito.equals("1")) {
                contenido = contenido + getString(R.string.accessibility_menu_cart_one_item);
            } else {
                contenido = contenido + getString(R.string.accessibility_menu_cart_multiple_items);
            }
            view.setContentDescription(contenido);

        }
    }

    /**
     * Same defaulting as the cart; the drawer shows the count in parentheses, for example "(0)".
     */
    public void recuperarItemsFavoritos(String items) {

        if (!UtilApp.stringNoNula(items)) {
            items = "0";
        }

        itemsFavoritos = items;
        UtilApp.guardarItemsFavoritos(cxt, items);


        tvFavoritoMenu.setText("(" + items + ")");

    }

    /**
     * Keeps the currency in the field and in UtilApp storage, so cargarElementosMenu skips the
     * service call next time.
     */
    public void mostrarMoneda(String moneda) {

        monedaActual = moneda;
        UtilApp.guardarMoneda(cxt, moneda);
    }

    // Cuando se pulsa el menu lateral
    public void menuClick(View view) {

        // On Pago3Activity the drawer is blocked with a message; volverClick and onBackPressed
        // apply the same rule to back.
        if (Pago3Activity.class.equals(getClass())) {


            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_bloqueo_retroceso));
            return;
        } else {
            mostrarMenu();

        }
    }

    public void volverClick(View view) {

        if (Pago3Activity.class.equals(getClass())) {


            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_bloqueo_retroceso));
            return;
        } else {
            onBackPressed();

        }
    }

    /**
     * Toggles rather than closes: an open right-hand drawer closes and a closed one opens.
     */
    public void mostrarMenu() {

        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);

            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    // *******************************************************************************************************************
    // NAVEGADOR
    // *******************************************************************************************************************

    public Bundle generarDatosBundleActivity() {

        return generarDatosBundleActivity(false);
    }

    public Bundle generarDatosBundleActivityTraspaso() {

        return generarDatosBundleActivity(true);
    }

    /**
     * Copies each present state field into a new bundle. traspaso true, used when moving to
     * another screen, leaves out the screen title, so the target gets no title from this screen.
     */
    public Bundle generarDatosBundleActivity(boolean traspaso) {

        Bundle extras = new Bundle();

        if (UtilApp.stringNoNula(generoActual))
            extras.putString(COM_GENERO, generoActual);

        if (UtilApp.stringNoNula(familiaActual))
            extras.putString(COM_FAMILIA, familiaActual);

        if (UtilApp.stringNoNula(colorActual))
            extras.putString(COM_COLOR, colorActual);

        if (UtilApp.stringNoNula(coleccionActual))
            extras.putString(COM_COLECCION, coleccionActual);

        // Copied whenever non-null, so false is passed on too.
        if (outletActual != null)
            extras.putBoolean(COM_OUTLET, outletActual);

        if (UtilApp.stringNoNula(filtroActual))
            extras.putString(COM_FILTRO, filtroActual);

        if (UtilApp.stringNoNula(modeloActual))
            extras.putString(COM_MODELO, modeloActual);

        if (UtilApp.stringNoNula(modeloRelacActual))
            extras.putString(COM_MODELO_RELACIONADO, modeloRelacActual);

        if (UtilApp.stringNoNula(modeloPadreActual))
            extras.putString(COM_MODELO_PADRE, modeloPadreActual);

        // A pending search text is stored as a null value under its key, so getString on the next
        // screen returns null and the search does not reopen there.
        if (UtilApp.stringNoNula(mostrarResultados)) {
            extras.putString(COM_MOSTRAR_RESULTADOS_BUSQUEDA, null);
        }

        if (!traspaso) {
            if (UtilApp.stringNoNula(tituloPantallaActual))
                extras.putString(COM_TITULO_PANTALLA, tituloPantallaActual);
        }

        return extras;
    }

    /**
     * Puts the target class name under KEY_IDP, then copies every entry of bundle, so a KEY_IDP
     * inside bundle would overwrite the class name. bundle may be null.
     */
    public Bundle generarDatosBundle(Class<?> clase, Bundle bundle) {

        Bundle extras = new Bundle();

        extras.putString(KEY_IDP, clase.getName());


        if (bundle != null) {
            extras.putAll(bundle);
        }
        return extras;
    }

    /**
     * Returns an empty bundle.
     */
    public Bundle generarDatosBundleNavMap() {
        return new Bundle();
    }


    /**
     * Resolves KEY_IDP to a class and starts it with the extras under INTENT_EXTRA_COM, which the
     * target's onCreateBaseActivity reads. Any failure to resolve, including a null bundle or an
     * unknown name, ends in the navigation error message rather than a crash.
     */
    public void navegarNuevaPantalla(Bundle extras) {

        Class<?> clase = null;


        try {

            clase = Class.forName(extras.getString(KEY_IDP));

        } catch (Exception e) {

            UtilApp.mostrarMensaje(this, getString(R.string.txt_nav_error));
        }

        if (clase != null) {


            if (navMap==null) {
                navMap = new NavMap();
            }

            Intent intent = new Intent(getApplicationContext(), clase);

            intent.putExtra(INTENT_EXTRA_COM, extras);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {

            UtilApp.mostrarMensaje(this, getString(R.string.txt_nav_error));
        }
    }


    /**
     * Same as navegarNuevaPantalla, except that the new screen slides up while this one does not
     * animate.
     */
    public void navegarNuevaPantallaTransicion(Bundle extras) {

        Class<?> clase = null;


        try {

            clase = Class.forName(extras.getString(KEY_IDP));

        } catch (Exception e) {

            UtilApp.mostrarMensaje(this, getString(R.string.txt_nav_error));
        }

        if (clase != null) {


            if (navMap==null) {
                navMap = new NavMap();
            }

            Intent intent = new Intent(getApplicationContext(), clase);

            intent.putExtra(INTENT_EXTRA_COM, extras);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.no_animation);
        } else {

            UtilApp.mostrarMensaje(this, getString(R.string.txt_nav_error));
        }
    }

    /**
     * Restarts the screen with its own intent, so it reopens with the same incoming bundle;
     * Pago3Activity is recreated in place instead.
     */
    public void navegarRecargar() {

        if (!Pago3Activity.class.equals(getClass())) {


            finish();
            startActivity(getIntent());
        } else {

            recreate();
        }
    }

    /**
     * Crea un filtro a partir de la informacion de la categoria
     *
     * @param categoria
     * @return
     */
    public Filtro generarFiltroHeredado(Categoria categoria) {

        // tipoFiltro follows the category level: "0" gives a category, "1" a subcategory and "2" a
        // garment type, and any other value leaves it unset. filtrosCategoriaHeredados must be
        // non-null; generarBundleComunModeloCategoria makes sure of that.
        Filtro filtroHeredado = new Filtro();

        filtroHeredado.codigo = categoria.id + "";
        filtroHeredado.nombre = categoria.name;
        //Marcamos su tipo en base al nivel
        if (UtilApp.stringNoNula(categoria.levelRoly)){
            if(categoria.levelRoly.equals("0")){
                //Categoria
                filtroHeredado.tipoFiltro = "Categoria";

            } else if (categoria.levelRoly.equals("1")){
                //Subcategoria
                filtroHeredado.tipoFiltro = "SubCategoria";

                // With no inherited filters, a parent category filter is made from parentcode with
                // a fixed name and added to the list, so later garment-type filters can reach it.
                // Example: a subcategory with parentcode "3" and an empty list adds a Categoria
                // filter with code "3".
                if(filtrosCategoriaHeredados.isEmpty()){
                    //Sin categoria heredada se crea la categoria padre
                    Filtro filtroCategoria = new Filtro();

                    filtroCategoria.codigo = categoria.parentcode;
                    filtroCategoria.nombre = "Workwear";
                    filtroCategoria.tipoFiltro = "Categoria";
                    filtrosCategoriaHeredados.add(filtroCategoria);
                    filtroHeredado.categoria = filtroCategoria;


                } else {
                    //Pillamos los datos del filtro de categoria padre
                    for (Filtro filtroHeredadoCategoria : filtrosCategoriaHeredados) {
                        // There is no break, so when several entries match, the last one wins.
                        if (filtroHeredadoCategoria.tipoFiltro.equals("Categoria") && filtroHeredadoCategoria.codigo.equals(categoria.parentcode)) {
                            filtroHeredado.categoria = filtroHeredadoCategoria;
                        }
                    }
                }

            }  else if (categoria.levelRoly.equals("2")){
                //Tipo prenda
                filtroHeredado.tipoFiltro = "TipoPrenda";

                //Si el padre no es nulo tomamos sus datos como filtros
                //La subcategoria
                for (Filtro filtroHeredadoCategoria : filtrosCategoriaHeredados) {
                    // Example: a garment type with parentcode "12" takes the SubCategoria entry
                    // coded "12" and that entry's category. Without a match, both stay unset.
                    if (filtroHeredadoCategoria.tipoFiltro.equals("SubCategoria") && filtroHeredadoCategoria.codigo.equals(categoria.parentcode)) {
                        filtroHeredado.subcategoria = filtroHeredadoCategoria;
                        filtroHeredado.categoria = filtroHeredado.subcategoria.categoria;
                    }
                }
            }
        }

        return filtroHeredado;
    }

    /**
     * Common part of navegarCategoria and navegarModelo. It builds the state without the title,
     * sets the category name as the new position, adds the inherited filters plus this category's
     * filter, and extends the trail by the current position.
     */
    private Bundle generarBundleComunModeloCategoria(Categoria categoria) {
        Bundle parametros = generarDatosBundleActivityTraspaso();
        parametros.putString(POSICION_ACTUAL_NAV_MAP, categoria.name);


        if (filtrosCategoriaHeredados == null) {
            filtrosCategoriaHeredados = new ArrayList<>();
        }
        Filtro filtroHeredado = generarFiltroHeredado(categoria);

        // Appended to the field list itself before the list is put into the bundle.
        filtrosCategoriaHeredados.add(filtroHeredado);

        parametros.putParcelableArrayList(COM_FILTROS_HEREDADOS, filtrosCategoriaHeredados);


        TextView tvNavMap = findViewById(R.id.incCabecera).findViewById(R.id.navMap);
        // Example: a header trail of "Products" and a position of "Categories" give "Products >
        // Categories". Without a current position, the trail restarts at the categories label.
        if (tvNavMap != null && posicionActualNavMap != null) {
            parametros.putString(TITULO_NAV_MAP, concatenarNavMap(tvNavMap.getText().toString(), posicionActualNavMap));
        } else {
            parametros.putString(TITULO_NAV_MAP, getString(R.string.cab_categories));
        }


        return parametros;
    }

    /**
     * The category id goes under COM_MODELO_PADRE for CategoriaActivity; navegarModelo puts it
     * under COM_COLECCION for ModeloActivity instead.
     */
    public void navegarCategoria(Categoria categoria) {

        Bundle parametros = generarBundleComunModeloCategoria(categoria);
        parametros.putString(COM_MODELO_PADRE, String.valueOf(categoria.id));
        navegarNuevaPantalla(generarDatosBundle(CategoriaActivity.class, parametros));
    }

    public void navegarModelo(Categoria categoria) {

        Bundle parametros = generarBundleComunModeloCategoria(categoria);
        parametros.putString(COM_COLECCION, String.valueOf(categoria.id));

        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, parametros));
    }

    /**
     * The prefix is the outlet label when outletActual is true, otherwise the given trail; " > "
     * is added only after a non-empty prefix. Example: "" and "Shirts" give "Shirts".
     */
    private String concatenarNavMap(String navMap, String posicion) {


        StringBuilder concatenarPathNav = new StringBuilder();


        if (outletActual) {
            concatenarPathNav.append(getString(R.string.cab_coleccion_outlet));
        } else {
            concatenarPathNav.append(navMap);
        }

        if (concatenarPathNav.length() > 0) {
            concatenarPathNav.append(" > ");
        }

        concatenarPathNav.append(posicion);


        return concatenarPathNav.toString();
    }

    // PRINCIPAL CON NUEVO BUNDLE BASE
    public void navegarPrincipal() {

        // Starts a fresh NavMap and a bundle with no state fields, so the start screen opens
        // without inherited filters.
        navMap = new NavMap();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NAV_MAP, navMap);
        navegarNuevaPantalla(generarDatosBundle(StartScreenActivity.class, bundle));
    }

    public void navegarPedidosFavoritos() {

        navMap = new NavMap();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NAV_MAP, navMap);
        navegarNuevaPantalla(generarDatosBundle(PedidoFavoritoActivity.class, bundle));
    }

    /**
     * The page address travels under the COM_IMAGE_URL key and the header title under
     * COM_TITULO_PANTALLA.
     */
    public void navegarWeb(String titulo, String web) {

        Bundle bundle = new Bundle();
        bundle.putString(COM_TITULO_PANTALLA, titulo);
        bundle.putString(COM_IMAGE_URL, web);
        navegarNuevaPantalla(generarDatosBundle(WebActivity.class, bundle));
    }

    public void navegarCarrito() {

        // Does nothing when already on the cart.
        if (!CarritoActivity.class.equals(getClass())) {

            navegarNuevaPantalla(generarDatosBundle(CarritoActivity.class, null));
        }
    }

    public void navegarDetalleModelo(String modelo, boolean outlet) {


        // Built from the current state without the title; the model and outlet flag replace the
        // copied values.
        Bundle parametros = generarDatosBundleActivityTraspaso();
        parametros.putString(COM_MODELO, modelo);
        parametros.putBoolean(COM_OUTLET, outlet);

        // For a non-outlet model, null is stored under COM_COLECCION, replacing any collection
        // copied from this screen, so getString returns null on the detail screen.
        if (outlet) {
            parametros.putString(COM_COLECCION, "Outlet");
        } else {
            parametros.putString(COM_COLECCION, null);
        }

        navegarNuevaPantalla(generarDatosBundle(ModeloDetalleActivity.class, parametros));
    }

    /**
     * Like navegarDetalleModelo plus the colour code, opened with the slide-up transition.
     */
    public void navegarDetalleModeloTransicion(String modelo, boolean outlet, String codeColor) {


        Bundle parametros = generarDatosBundleActivityTraspaso();
        parametros.putString(COM_MODELO, modelo);
        parametros.putBoolean(COM_OUTLET, outlet);
        parametros.putString(COM_COLOR, codeColor);


        if (outlet) {
            parametros.putString(COM_COLECCION, "Outlet");
        } else {
            parametros.putString(COM_COLECCION, null);
        }

        navegarNuevaPantallaTransicion(generarDatosBundle(ModeloDetalleActivity.class, parametros));
    }


    public void navegarPaso4 (String idCarrito) {



        // The cart id travels under the COM_COLECCION key.
        Bundle parametros = generarDatosBundleActivityTraspaso();
        parametros.putString(COM_COLECCION, idCarrito);

        navegarNuevaPantalla(generarDatosBundle(Pago4Activity.class, parametros));

    }

    @Override
    public void onBackPressed() {

        if (Pago3Activity.class.equals(getClass())) {


            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_Pago_bloqueo_retroceso));

        } else {
            super.onBackPressed();

            // Reverse transition for going back.
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }

    }

    public void borrarLogin() {



        // Asks for confirmation. Confirming clears the login data and returns to the start screen;
        // cancelling only closes the dialog.
        UtilApp.mostrarMensaje(this, getString(R.string.txt_logout), MENSAJE_VACIO, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                UtilApp.eliminarDatosLogin(getApplicationContext());
                navegarPrincipal();
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }

    /**
     * Shared click handler for drawer, header, contact and login-sheet views, chosen by view id.
     * cerrarMenu true ends with mostrarMenu, which toggles the drawer, so entries outside the
     * drawer set it false. When clase is left non-null, the screen opens at the end with
     * parametros.
     */
    public void onClick_item_menu_lateral(View v) {

        boolean cerrarMenu = true;

        Class<?> clase = null;
        Bundle parametros = null;

        switch (v.getId()) {

            /* Botón HOME */
            case R.id.menu_lateral_inicio:
                clase = StartScreenActivity.class;
                break;
            /* Botón PRODUCTOS */
            case R.id.menu_lateral_productos:
                LinearLayout linearLayout = findViewById(R.id.desplegable_productos);

                ImageView view_desplegable = findViewById(R.id.iv_menu_lateral_productos);

                // The arrow turns 180 degrees in 160 ms on every tap, so it flips between its two
                // directions along with the section.
                view_desplegable.animate().rotationBy(180).setDuration(160).start();

                boolean isPlegado = true;

                if (linearLayout.getVisibility() == View.VISIBLE) {
                    linearLayout.setVisibility(View.GONE);
                    isPlegado = true;
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    isPlegado = false;
                }

                contentDescriptionDesplegables(menu_lateral_productos, isPlegado, getString(R.string.menu_section_products));

                // Keeps the drawer open while sections expand or collapse.
                cerrarMenu = false;
                break;
            case R.id.menu_lateral_colecciones:
                // Empty strings for model parent, gender, family and colour replace the values
                // generarDatosBundleActivityTraspaso copied from this screen.
                parametros = generarDatosBundleActivityTraspaso();
                parametros.putBoolean(COM_OUTLET, false);
                parametros.putString(COM_MODELO_PADRE, "");
                parametros.putString(COM_GENERO, "");
                parametros.putString(COM_FAMILIA, "");
                parametros.putString(COM_COLOR, "");
                parametros.putString(POSICION_ACTUAL_NAV_MAP, getString(R.string.cab_categories));
                parametros.putString(TITULO_NAV_MAP, getString(R.string.menu_section_products));
                navegarNuevaPantalla(generarDatosBundle(CategoriaActivity.class, parametros));
                break;

            case R.id.menu_lateral_outlet:
                parametros = generarDatosBundleActivityTraspaso();
                parametros.putBoolean(COM_OUTLET, true);
                parametros.putString(POSICION_ACTUAL_NAV_MAP, getString(R.string.cab_coleccion_outlet));
                parametros.putString(TITULO_NAV_MAP, getString(R.string.menu_section_products));


                // PARA MANDAR EL GENERO FAMILIA COLOR TIENE QUE IR VACIO PORQUE SI NO TODO LO HEREDABA DE ALLI DE ANTES
                parametros.putString(COM_GENERO, "");
                parametros.putString(COM_FAMILIA, "");
                parametros.putString(COM_COLOR, "");

                navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, parametros));

                break;

            case R.id.menu_lateral_genero:

                // These three open their screen directly and leave clase null, so the block at the
                // end does not navigate a second time. Their bundles carry no current state, only
                // the outlet flag and the breadcrumb.
                parametros = generarDatosBundle(GeneroActivity.class, null);
                parametros.putBoolean(COM_OUTLET, false);
                parametros.putString(POSICION_ACTUAL_NAV_MAP, getString(R.string.home_section_gender));
                parametros.putString(TITULO_NAV_MAP, getString(R.string.menu_section_products));
                clase = null;
                navegarNuevaPantalla(parametros);
                break;
            case R.id.menu_lateral_tipo:
                parametros = generarDatosBundle(TipoActivity.class, null);
                parametros.putBoolean(COM_OUTLET, false);
                parametros.putString(POSICION_ACTUAL_NAV_MAP, getString(R.string.cab_familia));
                parametros.putString(TITULO_NAV_MAP, getString(R.string.menu_section_products));
                clase = null;
                navegarNuevaPantalla(parametros);
                break;
            case R.id.menu_lateral_color:
                parametros = generarDatosBundle(ColorActivity.class, null);
                parametros.putBoolean(COM_OUTLET, false);
                parametros.putString(POSICION_ACTUAL_NAV_MAP, getString(R.string.subcategories_category_colours));
                parametros.putString(TITULO_NAV_MAP, getString(R.string.menu_section_products));


                clase = null;
                navegarNuevaPantalla(parametros);
                break;
            /* Boton ROLY */
            case R.id.menu_lateral_ROLY:
                LinearLayout desplegable_Roly = findViewById(R.id.desplegable_Roly);

                ImageView iv_menu_lateral_ROLY = findViewById(R.id.iv_menu_lateral_ROLY);
                iv_menu_lateral_ROLY.animate().rotationBy(180).setDuration(160).start();

                boolean roly_plegado = true;
                if (desplegable_Roly.getVisibility() == View.VISIBLE) {
                    desplegable_Roly.setVisibility(View.GONE);
                    roly_plegado = true;
                } else {
                    desplegable_Roly.setVisibility(View.VISIBLE);
                    roly_plegado = false;
                }
                contentDescriptionDesplegables(menu_lateral_ROLY, roly_plegado, getString(R.string.accessibility_menu_section_roly));

                cerrarMenu = false;
                break;
            /* Botón ACERCA DE */
            case R.id.menu_lateral_acercade:
                clase = WebActivity.class;

                parametros = new Bundle();
                parametros.putString(COM_TITULO_PANTALLA, getString(R.string.menu_section_about));
                parametros.putString(COM_IMAGE_URL, getString(R.string.url_acercade));
                break;
            /* Botón AVISO */
            case R.id.menu_lateral_aviso:
                clase = WebActivity.class;

                parametros = new Bundle();
                parametros.putString(COM_TITULO_PANTALLA, getString(R.string.menu_section_legal));
                parametros.putString(COM_IMAGE_URL, getString(R.string.url_aviso));
                break;
            case R.id.menu_lateral_conocenos:
                clase = WebActivity.class;

                parametros = new Bundle();
                parametros.putString(COM_TITULO_PANTALLA, getString(R.string.cab_conocenos));
                parametros.putString(COM_IMAGE_URL, getString(R.string.url_conocenos));
                break;
            /* Botón AYUDA */
            case R.id.menu_lateral_ayuda:
                // No help is shown on screens without a help code; a code with no stored help
                // shows a fallback message.
                String ayudaCodigo = recuperarCodigoAyuda();
                if (UtilApp.stringNoNula(ayudaCodigo)) {
                    Ayuda ayuda = AccesoDB.recuperarAyuda(cxt, ayudaCodigo);
                    if (ayuda != null) {
                        // Utilizamos el título de la pantalla de la api de la que hemos sacado la ayuda
                        UtilApp.mostrarMensajeTitulo(cxt, UtilApp.saltoLinea(ayuda.help), ayuda.tittle);
                    } else {
                        UtilApp.mostrarMensajeTitulo(this, getString(R.string.mensaje_no_ayuda), getString(R.string.cab_ayuda));
                    }
                }

                break;
            /* Boton ACTUALIZAR CATALOGO */
            case R.id.menu_lateral_actualizar:

                // Rebuilds the catalog through the overridable hook; the drawer closes because
                // cerrarMenu stays true.
                ejecutarRecargaCatalogo();

                break;
            /* Botón FAVORITOS */

            case R.id.menu_lateral_favorito:
                // Favorites go through mostrarEmergenteLogin, like the cart entries, so a visitor
                // sees the login sheet first.
                mostrarEmergenteLogin(generarDatosBundle(PedidoFavoritoActivity.class, null));
                cerrarMenu = true;
                break;
            /* Boton LOGIN - LOGOUT */
            case R.id.menu_lateral_login:

                // The same entry logs out a logged-in user after confirmation and shows the login
                // sheet to a visitor.
                if (!UtilApp.usuarioNoIdentificado(getApplicationContext())) {
                    borrarLogin();
                } else {

                    mostrarEmergenteLogin(null);
                }

                break;

            /* AYUDA */
            case R.id.icon_help_gris:

                // When no help is stored, a login-specific fallback text is shown; cerrarMenu ends
                // false through the next case.
                String ayudaComun = recuperarCodigoAyuda();
                if (UtilApp.stringNoNula(ayudaComun)) {
                    Ayuda ayuda2 = AccesoDB.recuperarAyuda(this, ayudaComun);
                    if (ayuda2 != null) {
                        UtilApp.mostrarMensajeTitulo(this, UtilApp.saltoLinea(ayuda2.help), ayuda2.tittle);
                    } else {
                        UtilApp.mostrarMensajeTitulo(this, getString(R.string.mensaje_ayuda_login), getString(R.string.cab_ayuda));
                    }
                }
                // continúa abriendo el buscador

            /*BUSQUEDA DE PRODUCTOS*/
            case R.id.lupaCabecera:
                cargarBuscadorOmnipresente();
                cerrarMenu = false;
                break;

            case R.id.tvCarritoEmail:


                // The tapped text view's own text becomes the address: mailto for the email view
                // and tel for the phones, which opens the dialer without placing the call.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ((TextView) v).getText()));
                startActivity(email);
                cerrarMenu = false;
                break;
            case R.id.tvCarritoTelefono1:

                Intent phone1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((TextView) v).getText()));
                startActivity(phone1);
                cerrarMenu = false;
                break;
            case R.id.tvCarritoTelefono2:

                Intent phone2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((TextView) v).getText()));
                startActivity(phone2);
                cerrarMenu = false;

                break;

            /* Botón LOGIN -> RECUPERAR CONTRASEÑA, NUEVO CLIENTE */
            case R.id.txt_reset_password:

                // Opened from the login sheet, so the drawer is left as it is.
                parametros = new Bundle();
                parametros.putString(COM_TITULO_PANTALLA, getString(R.string.login_pop_up_reset_password));
                parametros.putString(COM_IMAGE_URL, getString(R.string.url_reset_login));

                clase = WebActivity.class;
                cerrarMenu = false;
                break;

            case R.id.txt_nuevo_cliente:

                parametros = new Bundle();
                parametros.putString(COM_TITULO_PANTALLA, getString(R.string.web_be_a_client_title));
                parametros.putString(COM_IMAGE_URL, getString(R.string.url_nuevo_cliente));

                clase = WebActivity.class;
                cerrarMenu = false;

                break;

            // The drawer cart row closes the drawer. The header cart below leaves it alone, since
            // the header is outside the drawer.
            case R.id.rlMenuLateralCarrito:

                mostrarEmergenteLogin(generarDatosBundle(CarritoActivity.class, null));

                break;
            case R.id.loItemsCarrito:

                mostrarEmergenteLogin(generarDatosBundle(CarritoActivity.class, null));
                cerrarMenu = false;

                break;
            default:
                // NADA
        }

        // CERRAR MENU
        if (cerrarMenu) {
            mostrarMenu();
        }
        // NAVEGAR

        if (clase != null) {
            // navMap is dropped before opening, so navegarNuevaPantalla creates a new one.
            navMap = null;
            navegarNuevaPantalla(generarDatosBundle(clase, parametros));
        }
    }

    /**
     * Recupero el codigo para la ayuda de la pantalla activa
     *
     * @return: el codigo o null si no tiene
     */
    public String recuperarCodigoAyuda() {
        // Compares exact classes, so a subclass of one of these screens gets null and no help.
        String codigo = null;

        if (AddCarritoBehaviour.class.equals(getClass())) {

            codigo = ayuda_add;
        } else if (CarritoActivity.class.equals(getClass())) {

            codigo = ayuda_cart;
        } else if (CategoriaActivity.class.equals(getClass()) || ColorActivity.class.equals(getClass()) || TipoActivity.class.equals(getClass()) || GeneroActivity.class.equals(getClass()) || ModeloActivity.class.equals(getClass())) {

            codigo = ayuda_listado;
        } else if (ModeloDetalleActivity.class.equals(getClass())) {

            codigo = ayuda_detalle;
        } else if (Pago1Activity.class.equals(getClass())) {

            codigo = ayuda_procesarPedido1;
        } else if (Pago2Activity.class.equals(getClass())) {

            codigo = ayuda_procesarPedido2;
        } else if (Pago3Activity.class.equals(getClass())) {

            codigo = ayuda_procesarPedido3;
        } else if (Pago4Activity.class.equals(getClass())) {

            codigo = ayuda_procesarPedido4;
        }
        return codigo;
    }

    /**
     * Counts the matches in the database first; zero shows the empty-search message and stays on
     * the screen. Otherwise ModeloActivity opens with the text as filter, a search breadcrumb,
     * cleared collection, gender and family, and the current suggestions. sugerenciaAdapter must
     * exist, which cargarSugerenciaBusqueda ensures.
     */
    public void ejecutarBusquedaModelo(AutoCompleteTextView filtroText, RelativeLayout busqueda, RelativeLayout tvBusqueda, RelativeLayout rlPrincipal) {

        String textoBusqueda = filtroText.getText().toString();
        Log.w("ROLY.Buscar", "ejecutarBusquedadModelo " + textoBusqueda);

        if (UtilApp.longEsCero(AccesoDB.tamannoListaModeloPorFiltro(this, textoBusqueda))) {
            UtilApp.mostrarMensaje(this, getString(R.string.txt_modelo_busqueda_vacia));
        } else {

            Bundle parametros = generarDatosBundleActivityTraspaso();
            parametros.putString(COM_FILTRO, textoBusqueda);

            parametros.putString(COM_COLECCION, "");
            parametros.putString(COM_GENERO, "");
            parametros.putString(COM_FAMILIA, "");
            parametros.putString(POSICION_ACTUAL_NAV_MAP, textoBusqueda);
            parametros.putString(TITULO_NAV_MAP, getString(R.string.txt_resultados_busqueda));

            // getData returns the list on screen, which can be the single no-results entry or a
            // list capped by the limits in Filtrado.
            parametros.putParcelableArrayList(COM_RESULTADOS_BUSQUEDA, sugerenciaAdapter.getData());

            navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, parametros));
        }

    }

    //Marcamos el genero 999
    public List<Genero> recuperarListaGeneros(boolean productosNinnos) {

        // Adds two synthetic genders to the database list. The children gender (id and order 998,
        // with its image) is always added; the novelty gender (999) is added unless
        // productosNinnos. Example: 3 stored genders give 5, or 4 for a children listing. The
        // returned list must accept add.
        List<Genero> generos = AccesoDB.recuperarListaGenero(this);

        //Genero para niños, orden 998
        Genero generoNinnos = new Genero();

        generoNinnos.id = 998L;
        generoNinnos.code = "FORCHILDREN";
        generoNinnos.description = getString(R.string.label_genero_para_ninno);
        generoNinnos.orden = 998;
        generoNinnos.recuperarImagenGenero(cxt);

        generos.add(generoNinnos);


        if (!productosNinnos) {
            Genero genero = new Genero();

            genero.id = 999L;
            genero.code = "NOVELTY";
            genero.description = getString(R.string.label_genero_novedad);
            genero.orden = 999;

            generos.add(genero);
        }

        return generos;
    }

    /**
     * Reads one string in another language through a context configured with idi.idiomaAPP. Side
     * effect: Locale.setDefault switches the process default to that language.
     */
    public String recuperarNuevoIdioma(IdiomaModel idi, int id) {
        Locale locale = new Locale(idi.idiomaAPP);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        Context newContext = createConfigurationContext(config);
        return newContext.getText(id).toString();
    }

    public void cambioIdioma(IdiomaModel idi) {



        // Nothing happens when the chosen language equals the stored one. Otherwise the dialog
        // shows its text and buttons in both the new and the current language: accept reloads the
        // catalog in the new language, and cancel puts the spinner back on posIdiomaActual.
        if (!idi.idiomaBDD.equals(UtilApp.getIdiomaBBDD(getApplicationContext()))) {
            SpannableStringBuilder cadena = UtilApp.textoMultiformato(cxt, "", recuperarNuevoIdioma(idi, R.string.dlg_msj_cambio_idioma) + " " + idi.nombre, R.color.textColorBlack);
            cadena.append(UtilApp.textoMultiformato(cxt, "\n\n", getString(R.string.dlg_msj_cambio_idioma) + " " + idi.nombre, R.color.textColorGrey));
            String positiveText = recuperarNuevoIdioma(idi, R.string.btn_dlg_aceptar) + "/" + getString(R.string.btn_dlg_aceptar);
            String negativeText = recuperarNuevoIdioma(idi, R.string.btn_dlg_cancelar) + "/" + getString(R.string.btn_dlg_cancelar);

            UtilApp.mostrarMensaje(this, "", MENSAJE_VACIO, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    ejecutarCargaCatalogoCambioIdioma(idi);
                }
            }, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    spinIdioma.setSelection(posIdiomaActual);
                }
            }, positiveText, negativeText, "", cadena);
        }
    }

    public void mostrarMensaje(String titulo, final int navegacion, String mensaje) {



        UtilApp.mostrarMensaje(cxt, titulo, mensaje, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                // navegacion decides what happens after the user closes the message. Values
                // other than NAVEGAR_PRINCIPAL, NAVEGAR_VOLVER and NAVEGAR_RECARGAR only close it.
                switch (navegacion) {
                    case NAVEGAR_PRINCIPAL:
                        navegarPrincipal();
                        break;
                    case NAVEGAR_VOLVER:
                        onBackPressed();
                        break;
                    case NAVEGAR_RECARGAR:
                        navegarRecargar();
                        break;
                    default:

                }
            }
        });
    }

    /**
     * Uses the stored contact data when present; otherwise shows the default customer service
     * block inside v.
     */
    public void recuperarDatosContacto(View v) {



        DatosContacto dato = UtilApp.recuperarDatosContactoMemoria(cxt);

        if (dato != null) {

            View view = v.findViewById(R.id.atencionCliente);

            cargarDatosContacto(dato, view);
        } else {



            View view = v.findViewById(R.id.atencionClienteDefault);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes v visible and fills it. A second phone switches to the two-phone row; otherwise the
     * single-phone row shows phone1.
     */
    public void cargarDatosContacto(DatosContacto dato, View v) {

        /* Carga de los datos del comercial en login panel */

        View root = v;

        root.setVisibility(View.VISIBLE);

        TextView tvCarritoComercial = root.findViewById(R.id.tvComercial);
        tvCarritoComercial.setText(dato.nameComercial);

        if (UtilApp.stringNoNula(dato.phone2)) {

            LinearLayout dosTelefonos = root.findViewById(R.id.dosTelefonos);
            dosTelefonos.setVisibility(View.VISIBLE);
            TextView tvCarritoTelefono1 = root.findViewById(R.id.tvCarritoTelefono1);

            tvCarritoTelefono1.setText(dato.phone1);

            TextView tvCarritoTelefono2 = root.findViewById(R.id.tvCarritoTelefono2);
            tvCarritoTelefono2.setText(dato.phone2);

        } else {

            LinearLayout unTelefono = root.findViewById(R.id.unTelefono);
            unTelefono.setVisibility(View.VISIBLE);
            TextView tvCarritoTelefono = root.findViewById(R.id.tvCarritoTelefono);

            tvCarritoTelefono.setText(dato.phone1);
        }

        TextView tvCarritoEmail = root.findViewById(R.id.tvCarritoEmail);
        tvCarritoEmail.setText(dato.emailComercial);

        TextView tvCarritoHorario = root.findViewById(R.id.tvCarritoHorario);
        tvCarritoHorario.setText(dato.horario);
    }

    //Proceso de identificación

    private void identificacionCliente(String usuario, String password, Bundle parametros) {

        // Hides the keyboard before the login request is sent.
        UtilApp.ocultarTecladoVirtual(this);

        llamarWSLogin(usuario, password, parametros);
    }


    /**
     * Llama al login con los datos recuperados de la memoria local
     */
    public void llamarWSLogin() {

        // Logs in again with the stored credentials and no target bundle.
        llamarWSLogin(UtilApp.getUsuario(cxt), UtilApp.getPasswordUsuario(cxt), null);
    }

    //Llamamos al login
    void llamarWSLogin(String usuario, String password, Bundle extras) {

        // RESTLlamadaRespuesta sends the "Login" request with these credentials; extras is the
        // target bundle from mostrarEmergenteLogin, or null.
        Usuario cliente = new Usuario(usuario, password);

        new RESTLlamadaRespuesta(cxt, "Login", cliente, extras);
    }

    // Callback de login correcto
    //Se gestiona la logica de huella aqui
    public void loginOK(Usuario usuario, Bundle parametros) {

        // Comprobamos si ha cambiado el usuario
        if (usuario.usuario == null || !usuario.usuario.equals(UtilApp.getUsuario(cxt))) {
            // Contact data belongs to the previous account, so it is dropped when the user name is
            // null or differs from the stored one. Login data is then saved and the stored cart is
            // cleared.
            UtilApp.borrarDatosContactoMemoria(cxt);
        }

        // Guardamos los datos de usuario
        UtilApp.guardarDatosLogin(cxt, false, usuario.usuario, usuario.password, usuario.token);

        // Borramos el carrito
        UtilApp.borrarCarritoMemoria(cxt);

        //Comprobamos si en el dispositivo hay capacidad de huella
        //Comprobamos si el usuario tiene el switch activo
        Usuario usuarioGuardado = UtilApp.recuperarUsuarioBiometrico(cxt);

        // Biometric enrolment is offered only when the device supports it, the user has turned the
        // switch on, and no biometric user is stored yet; otherwise the flow goes straight to
        // continuarDespuesLogin. identificacionHuellaDisponible stays false until
        // identificacionHuella has built promptInfo.
        if (identificacionHuellaDisponible() && UtilApp.recuperarMostrarHuella(cxt) && (usuarioGuardado == null || !UtilApp.stringNoNula(usuarioGuardado.usuario))) {
            mostrarMensajeBiometrico(usuario, parametros);
        } else {
            //Si la huella está activa dejamos el layout actual
            //Si no la hemos limpiamos
            if (childLayout != null) {
                ViewGroup parent = (ViewGroup) childLayout.getParent();
                if (parent != null) {
                    parent.removeView(childLayout);
                }
            }


            // Lanzamos el intent
            continuarDespuesLogin(parametros);
        }

    }

    /**
     * Rebuilds the drawer for the new login state and hides the login sheet.
     */
    public void refrescarUsuario() {

        // Recargamos el menu lateral
        cargarElementosMenu();

        // Cerramos el panel de login
        cerrarEmergenteLogin();
    }

    public static void switchBiometrico(boolean activar) {
        sw.setChecked(activar);
    }

    //Comprobamos si tenemos capacidades
    private boolean identificacionHuellaDisponible() {
        // promptInfo is built by identificacionHuella, so biometrics count as unavailable until
        // the login sheet has been shown.
        if (promptInfo == null) {
            return false;
        }

        BiometricManager biometricManager = BiometricManager.from(this);

        // Accepts either a strong biometric or the device credential.
        int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);

        return canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS;
    }

    // Identificación con huella digital
    private void identificacionHuella(Bundle parametros) {

        // With no stored biometric user, the prompt explains enrolment: the description starts
        // with the fingerprint text and a line break, and the subtitle is set. The stored email is
        // appended in every case.
        CharSequence subtitulo = "";
        SpannableStringBuilder descripcionInfo = new SpannableStringBuilder();


        Usuario usuarioHuella = UtilApp.recuperarUsuarioBiometrico(cxt);
        if (usuarioHuella == null) {
            subtitulo = cxt.getString(R.string.login_pop_up_fingerprint_description);
            descripcionInfo.append(subtitulo);
            descripcionInfo.append("\n");
            subtitulo = cxt.getString(R.string.login_pop_up_fingerprint_subtitle);
        }
        descripcionInfo.append(UtilApp.textoMultiformato(cxt, cxt.getString(R.string.login_pop_up_email) + ": ", UtilApp.getUsuario(cxt), android.R.color.holo_blue_dark));

        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.login_pop_up_fingerprint_title))
                .setSubtitle(subtitulo)
                .setDescription(descripcionInfo)
                .setNegativeButtonText(cxt.getString(R.string.login_pop_up_fingerprint_cancel))
                .build();

        // The row and the switch are looked up in the current sheet, so mostrarEmergente must have
        // run.
        LinearLayout linearBiometric = bottomSheetDialog.findViewById(R.id.linearBiometric);
        if (identificacionHuellaDisponible()) {
            //Makes the layout visible to the user
            linearBiometric.setVisibility(View.VISIBLE);

            sw = bottomSheetDialog.findViewById(R.id.switchBiometrico);
            // Saves the switch state; switching off also deletes the stored biometric user.
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    UtilApp.guardarMostrarHuella(getApplicationContext(), isChecked);
                    //Si se desactiva borramos los datos del usuario biométrico
                    if (!isChecked) {
                        UtilApp.borrarUsuarioBiometrico(cxt);
                    }
                }
            });
            // The listener is attached first, so setChecked(true) from an unchecked state also
            // stores the preference again. With a stored biometric user the prompt opens at once,
            // and success logs in with the stored credentials.
            if (UtilApp.recuperarMostrarHuella(cxt)) {
                sw.setChecked(true);
                Usuario usuario = UtilApp.recuperarUsuarioBiometrico(cxt);
                if (usuario != null && UtilApp.stringNoNula(usuario.usuario)) {
                    mostrarMensajeBiometrico(usuario, parametros);
                }
            } else {
                sw.setChecked(false);
            }

        } else {
            //Makes the layout invisible to the user
            linearBiometric.setVisibility(View.GONE);
        }

    }

    /**
     * Success with no logged-in user logs in with the stored biometric credentials. Success right
     * after a login stores the current user as the biometric user and continues. Cancelling with
     * the negative button continues only when no biometric user is stored, which is the enrolment
     * case.
     */
    public void mostrarMensajeBiometrico(Usuario usuario, Bundle parametros) {
        // Callbacks run on the main thread through the main executor.
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(BaseActivity.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            // Manejar los errores: con el boton negativo se continua
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);

                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON && biometricPrompt != null && UtilApp.recuperarUsuarioBiometrico(cxt) == null) {
                    continuarDespuesLogin(parametros);
                }

            }

            // Sin sesion se hace login con los datos guardados
            // Con sesion se guarda el usuario biometrico y se continua
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                if (UtilApp.usuarioNoIdentificado(cxt)) {
                    if (usuario != null) {
                        llamarWSLogin(usuario.usuario, usuario.password, parametros);
                        progess_login();
                    }

                } else {

                    UtilApp.guardarUsuarioBiometrico(cxt);
                    continuarDespuesLogin(parametros);
                }
            }

            // A failed attempt leaves the prompt open for another try.
            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

            }
        });

        biometricPrompt.authenticate(promptInfo);

    }

    /**
     * La activicity es null si ya estamos en ella y no hay que cambiar
     * Si hay bundle es una navegacion a otra pantalla
     *
     * @param parametros
     */
    public void continuarDespuesLogin(Bundle parametros) {
        //Abrimos el intent pasado de parametro

        if (parametros != null) {
            // parametros must carry KEY_IDP. With null parametros, ModeloActivity restarts first,
            // and then the drawer is rebuilt and the sheet hidden.
            navegarNuevaPantalla(parametros);
        } else {
            // Recargamos la pantalla de modelos
            if (ModeloActivity.class.equals(getClass())) {
                navegarRecargar();
            }
            refrescarUsuario();
        }
    }

    /**
     * A tablet here means a smallest side of at least 600 dp. Example: 1080 x 2340 px at density
     * 2.75 is about 393 x 851 dp; 393 is below 600, so it returns false.
     */
    public boolean isTablet(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;

        return Math.min(widthDp, heightDp) >= 600;
    }

    //Metodos para Banner

    public View mostrarEmergenteAntiguo(int idLayout, int titulo, boolean completo) {

        // Old-style overlay: the layout is added straight into drawerLayout with a dim background
        // and a slide-up animation. The non-full version closes from its close button or a tap on
        // the background. coordinatorAntiguo keeps only the latest overlay.
        if (completo) {

            coordinatorAntiguo = getLayoutInflater().inflate(R.layout.dialog_nuevo_emergente_pantalla_completa_stub, null);

        } else {
            coordinatorAntiguo = getLayoutInflater().inflate(R.layout.dialog_nuevo_emergente_antiguo, null);

            TextView tvTitulo = coordinatorAntiguo.findViewById(R.id.tituloEmergente);
            tvTitulo.setText(titulo);
        }

        ViewStub stub = coordinatorAntiguo.findViewById(R.id.layout_stub);
        stub.setLayoutResource(idLayout);

        stub.inflate();

        View bannerEmergente = coordinatorAntiguo.findViewById(R.id.emergente);
        View rlFondoNegroEmergente = coordinatorAntiguo.findViewById(R.id.rlFondoNegroEmergente);

        drawerLayout.addView(coordinatorAntiguo);

        rlFondoNegroEmergente.setVisibility(View.VISIBLE);
        bannerEmergente.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up));

        if (!completo) {

            coordinatorAntiguo.findViewById(R.id.emergenteCerrar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forzarCerrar();
                    esconderEmergenteAntiguo();
                }
            });

            rlFondoNegroEmergente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forzarCerrar();
                    esconderEmergenteAntiguo();
                }
            });
        }

        return coordinatorAntiguo;
    }

    public View mostrarEmergenteAntiguo(int idLayout, int titulo) {
        return mostrarEmergenteAntiguo(idLayout, titulo, false);
    }

    /**
     * Slides the banner down while the background fades over the fast slide-down duration. When
     * the slide ends, the overlay is removed from drawerLayout and finAnimacion runs.
     */
    public void esconderEmergenteAntiguo() {

        if (coordinatorAntiguo != null) {

            View bannerEmergente = coordinatorAntiguo.findViewById(R.id.emergente);
            View rlFondoNegroEmergente = coordinatorAntiguo.findViewById(R.id.rlFondoNegroEmergente);

            final int VELOCIDAD = getResources().getInteger(R.integer.duracion_emergente_slide_down_rapida);

            Animation animacion = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

            animacion.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    // The background fades in parallel with the slide and is hidden once
                    // transparent.
                    rlFondoNegroEmergente.animate().alpha(0).setDuration(VELOCIDAD).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rlFondoNegroEmergente.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (coordinatorAntiguo != null) {
                        drawerLayout.removeView(coordinatorAntiguo);
                    }

                    finAnimacion();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bannerEmergente.startAnimation(animacion);

            coordinatorAntiguo.clearFocus();
        }
    }

    // ADAPTADOR SPINNER IDIOMAS

    class IdiomaAdapter extends ArrayAdapter<IdiomaModel> {

        private Context context;
        private LayoutInflater mInflater;


        /**
         * The inflater comes from the activity. Rows are built from UtilApp.opcionesIdioma by
         * position, the same list that is passed to super here.
         */
        public IdiomaAdapter(Context context, int textViewResourceId, ArrayList<IdiomaModel> modelo, Resources resourcesw) {
            super(context, textViewResourceId, modelo);

            this.context = context;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown and the closed spinner use the same row layout; getCustomView does not
            // read the dropdown flag.
            return getCustomView(position, convertView, parent, true);
        }

        // This funtion called for each row ( Called data.size() times )
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            return getCustomView(i, convertView, parent, false);
        }

        // This funtion called for each row ( Called data.size() times )
        public View getCustomView(final int position, View convertView, ViewGroup parent, boolean dropdown) {

            // Obtenemos la opcion a mostrar
             IdiomaModel idioma = UtilApp.opcionesIdioma.get(position);

            // Inflate your custom layout
            View v = mInflater.inflate(R.layout.spinner_idioma, parent, false);

            // Recogemos los controles
            TextView tvIdiomaItem = v.findViewById(R.id.nombreIdioma);
            ImageView ivIdiomaIcon = v.findViewById(R.id.imgIdioma);

            tvIdiomaItem.setTextColor(cxt.getColor(android.R.color.black));
            tvIdiomaItem.setText(idioma.nombre);

            // Each call inflates a new row and ignores convertView; the row's description is the
            // language name, so screen readers read it.
            v.setContentDescription(idioma.nombre);


            ivIdiomaIcon.setImageResource(idioma.resId);


            return v;
        }
    }

    // Manejador de interacción del Spinner para saber cual es el idioma seleccionado
    class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Starts false, so the programmatic selections made in cargarIdiomas are not treated as
         * user choices. The first touch sets it, and nothing resets it afterwards.
         */
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


            IdiomaModel idiomaSelec = UtilApp.opcionesIdioma.get(position);

            // For a user choice, the drawer toggles and cambioIdioma asks for confirmation;
            // choosing the stored language does nothing there.
            if (userSelect) {
                /* El usuario ha pulsado sobre un idioma */

                mostrarMenu();
                cambioIdioma(idiomaSelec);

            } else {

                /* Se abre por primera vez la app o se cambia la pantalla */
                if (!UtilApp.getConfiguracionIdiomaInicio(cxt) && !WebActivity.class.equals(cxt.getClass()) && !Pago3Activity.class.equals(cxt.getClass())) {
                    //En esta clausula buscamos si es el primer arranque. De no estar en web y en pago 3.
                    UtilApp.guardarCambioIdioma(cxt, idiomaSelec);
                    UtilApp.guardarConfiguracionIdiomaInicio(cxt, "true");

                    // The flag is stored before the reload, so the reloaded screen's initial
                    // selection does not reload again.
                    navegarRecargar();
                }

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

            // With nothing selected, the spinner returns to the app language index from UtilApp.
            spinIdioma.setSelection(UtilApp.getIdiomaApp(getApplicationContext()));


        }
    }


    // ADAPTADOR SUGERENCIAS TEXTO DURANTE LA BÚSQUEDA
    public class SugerenciaAdapter extends ArrayAdapter<Modelo> {

        /**
         * Holds the list on screen and the search views, so a row's "show more" footer can run the
         * full search.
         */
        ArrayList<Modelo> modelos;
        AutoCompleteTextView auto;
        RelativeLayout busqueda;
        RelativeLayout tvBusqueda;
        RelativeLayout rlPrincipal;

        public SugerenciaAdapter(Context context, AutoCompleteTextView auto, RelativeLayout busqueda, RelativeLayout tvBusqueda, RelativeLayout rlPrincipal) {
            // No list goes to super; getCount and getItem read modelos instead.
            super(context, android.R.layout.simple_list_item_1);
            this.auto = auto;
            this.busqueda = busqueda;
            this.tvBusqueda = tvBusqueda;
            this.rlPrincipal = rlPrincipal;
            modelos = new ArrayList<Modelo>();
        }

        //Utilizamos itemlist_buscador en el buscador
        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;

            // A new row is inflated on every call; a recycled view only supplies its holder, whose
            // fields are then overwritten.
            if (view == null) {
                viewHolder = new ViewHolder();
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            view = LayoutInflater.from(getContext()).inflate(R.layout.itemlist_buscador, null);

            viewHolder.texto = view.findViewById(R.id.ilTexto);
            viewHolder.tipo = view.findViewById(R.id.ilTipo);

            viewHolder.ivIcon = view.findViewById(R.id.ivIcon);
            viewHolder.ivOutlet = view.findViewById(R.id.ivOutlet);
            viewHolder.ivUnisex = view.findViewById(R.id.ivUnisex);
            viewHolder.pBar = view.findViewById(R.id.pbLoading);

            viewHolder.cabeceraOutlet = view.findViewById(R.id.resultadoOutlet);
            viewHolder.pieMostrarMas = view.findViewById(R.id.btnMostrarMas);
            viewHolder.zonaImagen = view.findViewById(R.id.zonaImagenes);
            viewHolder.noResultados = view.findViewById(R.id.noResultados);
            viewHolder.elementos = view.findViewById(R.id.elementos);
            viewHolder.noLoginNoOutlet = view.findViewById(R.id.noLoginNoOutlet);

            view.setTag(viewHolder);

            // AQUI SE RECIBE LA POSICION Y SE ASIGNA EL VIEW HOLDER (FILA) QUE ME TOCA
            viewHolder.pos = position;

            Modelo modelo = modelos.get(position);

            // The no-results entry from Filtrado.publishResults is recognised as a single model
            // named with the no-results text, and only the message is shown.
            if (modelos.size() == 1 && modelo.name.equals(getString(R.string.txt_no_resultados))) {

                viewHolder.zonaImagen.setVisibility(View.GONE);
                viewHolder.noResultados.setVisibility(View.VISIBLE);

            } else {

                // The name appears in normal colour, followed by " - code" in grey.
                SpannableStringBuilder cadena = UtilApp.textoMultiformato(super.getContext(), modelo.name.toString(), " - " + modelo.code.toString(), R.color.textColorGrey);
                viewHolder.texto.setText(cadena);
                viewHolder.tipo.setText(modelo.familieDescription + " / " + modelo.genderDescription);

                // The thumbnail loads only when the database has a mini image for the model.
                Foto foto = AccesoDB.recuperarImagenMiniModeloDetalle(super.getContext(), modelo, null, UtilApp.stringEq("FORCHILDREN", null), modelo.isOutlet);

                if (foto != null) {
                    CustomGlide.mostrarImagen(super.getContext(), foto.imageurl, viewHolder.ivIcon, viewHolder.pBar);

                }

                if (modelo.isOutlet) {

                    viewHolder.ivOutlet.setVisibility(View.VISIBLE);


                    // Only the first outlet match carries cabeceraOutletVisible, so the outlet
                    // header appears once, above that group.
                    if (modelo.cabeceraOutletVisible) {
                        viewHolder.cabeceraOutlet.setVisibility(View.VISIBLE);
                    }

                    /* USUARIOS NO IDENTIFICADOS */
                    if (UtilApp.usuarioNoIdentificado(getApplicationContext())) {

                        // Visitors see a login hint instead of the outlet details, and tapping the
                        // outlet header opens the login sheet while keeping the search text.
                        viewHolder.elementos.setVisibility(View.GONE);
                        viewHolder.noLoginNoOutlet.setVisibility(View.VISIBLE);

                        viewHolder.cabeceraOutlet.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                noLoginNoOutlet();

                            }
                        });

                        /* USUARIOS IDENTIFICADOS */
                    } else {

                        viewHolder.elementos.setVisibility(View.VISIBLE);
                        viewHolder.noLoginNoOutlet.setVisibility(View.GONE);

                    }

                } else {
                    viewHolder.ivOutlet.setVisibility(View.GONE);
                }

                // A gender of "UN" shows the unisex badge.
                if (modelo.gender.equals("UN")) {
                    viewHolder.ivUnisex.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivUnisex.setVisibility(View.GONE);
                }

                // Hidden first, then shown only for the model that Filtrado marked at the cut-off.
                viewHolder.pieMostrarMas.setVisibility(View.GONE);

                if (modelo.pieMostrarMasResultados) {
                    viewHolder.pieMostrarMas.setVisibility(View.VISIBLE);
                }

                viewHolder.pieMostrarMas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ejecutarBusquedaModelo(auto, busqueda, tvBusqueda, rlPrincipal);
                    }
                });
            }

            return view;
        }

        /**
         * Replaces the list and redraws the dropdown.
         */
        public void setData(ArrayList<Modelo> list) {

            modelos = list;
            notifyDataSetChanged();

            Log.w("ROLY.Buscar", "setData " + modelos.size());
        }

        // AQUI DEVUELVE LOS DATOS
        public ArrayList<Modelo> getData() {

            return modelos;
        }

        @Override
        public int getCount() {

            return modelos != null ? modelos.size() : -1;
        }

        @Override
        public Modelo getItem(int position) {

            // Throws IndexOutOfBoundsException for a position outside modelos.
            return modelos.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        class ViewHolder {

            TextView texto, tipo, codigo;
            ImageView ivIcon;
            ImageView ivOutlet, ivUnisex;
            ProgressBar pBar;
            public RelativeLayout pieMostrarMas;
            RelativeLayout zonaImagen, noResultados, elementos;
            LinearLayout cabeceraOutlet;
            TextView noLoginNoOutlet;
            int pos;

        }
    }

    /**
     * Clase avanzada de filtrado asincrono
     */
    public class Filtrado extends Filter {


        /**
         * modelos is the full source (resultsBuscador) and suggestions holds the current matches.
         * As with any Filter, performFiltering runs on a worker thread and publishResults on the
         * UI thread.
         */
        private ArrayList<Modelo> modelos, suggestions, tempModelos;
        SugerenciaAdapter sugerenciaAdapter;

        /**
         * At most 10 catalog and 10 outlet suggestions per search.
         */
        static final int MAX_ITEMS_CATALOGO = 10;
        static final int MAX_ITEMS_OUTLET = 10;

        public Filtrado(ArrayList<Modelo> modelos, SugerenciaAdapter sa) {
            this.modelos = modelos;
            // Starts as a copy of the source; performFiltering points it back at modelos.
            this.tempModelos = new ArrayList<Modelo>(modelos);
            this.sugerenciaAdapter = sa;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Records the query for noLoginNoOutlet. Queries of one character or less return empty
            // results, which publishResults turns into the no-results entry.
            textoABuscar = constraint.toString();

            //El caracter min para poder empezar a buscar.
            if (constraint != null && constraint.length() > 1) {
                /*
                 * Esta sustitución es importante.
                 * Para búsquedas en el campo de la BBDD ha de hacerse tb con en local.
                 */
                String textoBusqueda = UtilApp.cadenaSinAcentos(constraint.toString().toLowerCase());

                Log.w("ROLY.Buscar", "cadenaSinAcentos " + textoBusqueda);


                tempModelos = modelos;

                // AQUI SE RESETEA LA LISTA DE SUGERENCIAS
                suggestions = new ArrayList<Modelo>();

                Log.w("ROLY.Buscar", "performFiltering " + constraint + " tempModelos " + tempModelos.size() + " suggestions " + suggestions.size());


                // AQUI SE EJECUTA LA BUSQUEDA EN LOCAL
                int itemsEncontradosCatalogo = 0;
                // Separate counters, one for each limit.
                int itemsEncontradosOutlet = 0;

                for (Modelo m : tempModelos) {

                    // The limit checks come before the text match. Once 10 catalog matches exist,
                    // every later catalog model, matching or not, marks the most recently added
                    // suggestion for "show more"; outlet models work the same way. Example: with
                    // catalog models listed first, 12 catalog matches keep the first 10 and flag
                    // the 10th.
                    if (!m.isOutlet && itemsEncontradosCatalogo >= MAX_ITEMS_CATALOGO) {
                        //Filtramos si tenemos mas de 10 resultados lo marcamos
                        // en el ultimo de los resultados
                        suggestions.get(suggestions.size() - 1).pieMostrarMasResultados = true;

                    } else if (m.isOutlet && itemsEncontradosOutlet >= MAX_ITEMS_OUTLET) {
                        //Filtramos si tenemos mas de 10 resultados lo marcamos
                        // en el ultimo de los resultados
                        suggestions.get(suggestions.size() - 1).pieMostrarMasResultados = true;

                    } else if (m.name.toLowerCase().contains(textoBusqueda) || m.code.toLowerCase().contains(textoBusqueda) || m.familieDescriptionSinAcentos.toLowerCase().contains(textoBusqueda)) {

                        //Primero seteamos para sugerir el mas...
                        m.cabeceraOutletVisible = false;
                        // Flags are reset before use, because these Modelo objects come from
                        // resultsBuscador and still carry flags from the previous search.
                        m.pieMostrarMasResultados = false;

                        //Contabilizamos los productos de cada tipo
                        if (m.isOutlet) {

                            // The first outlet match gets the outlet header.
                            if (itemsEncontradosOutlet == 0) {
                                m.cabeceraOutletVisible = true;
                                Log.w("ROLY.Buscar", "cabecera visible " + m.name);

                            }

                            itemsEncontradosOutlet++;
                        } else {
                            itemsEncontradosCatalogo++;
                        }

                        suggestions.add(m);

                    }
                }
                // The results carry the list of matches and its size.
                FilterResults filterResults = new FilterResults();
                // AQUI SE DEVUELVE EL RESULTADO DEL FILTRADO
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();





                return filterResults;
            }

            // An empty FilterResults has count 0 and null values.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results != null) {
                ArrayList<Modelo> filteredList = new ArrayList<>();
                // Zero matches show a single model with only its name set, which
                // SugerenciaAdapter.getView detects.
                if (results.count == 0) {
                    Modelo m = new Modelo();
                    m.name = getString(R.string.txt_no_resultados);
                    filteredList.add(m);
                } else {
                    filteredList = (ArrayList<Modelo>) results.values;
                }

                Log.w("ROLY.Buscar", "publishResults " + results.count);


                // AQUI SE PUBLICAN LOS RESULTADOS DEL FILTRADO
                sugerenciaAdapter.setData(filteredList);

            }
        }


    }


}
