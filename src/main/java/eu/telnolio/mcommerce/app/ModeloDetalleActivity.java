/*
 * Shows one catalogue model from the local database: a swipeable gallery of photos with an
 * optional looping video, colour and size choices, feature and washing icons, text sections,
 * related models and a lowest-price line, plus popups for colour, login, add-to-cart and quantity
 * prices. onStart rebuilds the gallery adapter and video player, then cargarModelo loads the model
 * and fills every section, while alturaBottomSheet sizes the gallery and photo counter around the
 * bottom sheet from the window insets. Picking a colour refills the shared gallery list in place
 * and reloads the sizes for that colour. Adding to cart goes through validarAnnadir, and the
 * validar flag makes finAnimacion call it again, so colour choice and login are asked for in turn
 * before the cart popup opens. Prices come from a GetPricesGrouped request; leerPreciosREST stores
 * the rows in the adult and child lists, and esLlamadaEmergenteMostrarPrecios decides whether they
 * also open the price popup.
 */
package eu.telnolio.mcommerce.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.CantidadPrecio;
import eu.telnolio.mcommerce.data.dto.CantidadPrecioDetalle;
import eu.telnolio.mcommerce.data.dto.Foto;
import eu.telnolio.mcommerce.data.dto.Icono;
import eu.telnolio.mcommerce.data.dto.Modelo;
import eu.telnolio.mcommerce.data.dto.Talla;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.AccessibilityHelper;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.ExpandedGridView;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.widgets.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads modeloActual, colorActual, generoActual, outletActual, monedaActual, tituloPantallaActual
 * and the drawerLayout view, all inherited. colorActual is also written here when a colour is
 * chosen, so the start photo of the gallery and the related thumbnails follow the latest choice.
 */
public class ModeloDetalleActivity extends BaseActivity {

    /**
     * Static, so every instance of this screen shares it; cargarModelo clears and reloads it, and
     * mostrarEmergentePrecios replaces it with the result of the pack and box lookups before
     * reading unitsBox and unitsPack.
     */
    private static Modelo modelo;
    /**
     * The chosen colour photo, also static. Null means no colour is chosen yet, which makes
     * validarAnnadir open the colour chooser first. It is set by a colour tap, by a grid item
     * whose code equals colorActual, or outright when only one colour exists.
     */
    private static Foto color;

    /**
     * Rebuilt each time the add-to-cart popup opens, around that popup's view.
     */
    public AddCarritoBehaviour addCarritoBehaviour;
    public Context cxt;
    /**
     * The very list object the gallery adapter holds; montarListaModelos clears and refills this
     * same object, so the adapter sees the new photos after notifyDataSetChanged without being
     * rebuilt.
     */
    private ArrayList<Foto> fotosModelo = new ArrayList<>();
    /**
     * Photos placed before the colour photos in the gallery; filled by
     * AccesoDB.recuperarListaImagenModelo.
     */
    private ArrayList<Foto> fotosModeloAntesViews = new ArrayList<>();
    /**
     * Maps a colour code to that colour's photos. As a HashMap its iteration order is hash order,
     * so the colour strip built from it does not follow the order the database returned.
     */
    private Map<String, List<Foto>> fotosModeloViews = new HashMap<>();

    /**
     * Photos placed after the colour photos in the gallery.
     */
    private ArrayList<Foto> fotosModeloDespuesViews = new ArrayList<>();
    /**
     * One photo per colour in strip order; its indices are the view ids given in
     * generarElementoColor, and the tap handler uses them to find the tapped colour.
     */
    private ArrayList<Foto> fotosModeloColor = new ArrayList<>();
    /**
     * Product photos, which stand in for the colour strip when no per-colour photos exist.
     */
    private ArrayList<Foto> fotosProducto = new ArrayList<>();
    /**
     * Set only when prices are asked for from the prices button; mostrarEmergentePrecios consumes
     * it, so a price fetch started by mostrarDesde alone never opens the popup.
     */
    private boolean esLlamadaEmergenteMostrarPrecios = false;
    /**
     * When true, finAnimacion calls validarAnnadir again, which carries the add-to-cart steps from
     * one popup to the next; forzarCerrar and esconderEmergenteAddTocart clear it to end the
     * chain.
     */
    private Boolean validar = false;
    /**
     * Adult and child price rows. Both start empty in onCreate, and an empty list makes
     * llamarPreciosREST send a request instead of showing the popup.
     */
    private ArrayList<CantidadPrecioDetalle> cantidadPreciosAdulto;
    private ArrayList<CantidadPrecioDetalle> cantidadPreciosChild;
    private ArrayList<Icono> listaParcial = new ArrayList<>();
    private ArrayList<Icono> listaParcialLavado = new ArrayList<>();
    /**
     * Adapter of the last price header written; when both ages are shown the child header
     * overwrites the adult one here.
     */
    private CantidadPrecioRecyclerAdapter cantidadPrecioAdapter;
    /**
     * 1 when the screen is shown from the outlet, else 0; sent as text with the price request.
     */
    private int intOutlet;
    private View imgOutlet;
    private View coordinatorAntiguo;
    private ViewPager2 mViewPager;
    private TouchImageView imageView;
    /**
     * Read by the insets listener and by mostrarOcultar; alturaBottomSheet assigns it again from
     * the same view id.
     */
    private View bottomSheet;
    private TouchImageAdapter touchAdapter;
    /**
     * One player shared by every gallery page that shows a video; onStart releases the previous
     * one and builds a new one, and releaseExoPlayer sets it to null.
     */
    private ExoPlayer exoPlayer;
    /**
     * Kept so the next onStart can unregister it before registering a new one.
     */
    private ViewPager2.OnPageChangeCallback callbackPagina;

    /**
     * Only builds what lasts for the activity's life; the model and all its sections are loaded in
     * onStart, so they are reloaded each time the screen becomes visible again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modelodetalle);
        onCreateBaseActivity(savedInstanceState);
        cxt = this;
        // The fixed model-detail title is written only when tituloPantallaActual holds no text,
        // and only if the header contains the title view.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            // Mostramos el título de la pantalla
            View incCabecera = findViewById(R.id.incCabecera);
            TextView cabeceraTitulo = incCabecera.findViewById(R.id.cabeceraTitulo);
            if (cabeceraTitulo != null)
                cabeceraTitulo.setText(R.string.cab_modelo_detalle);
        }

        mViewPager = findViewById(R.id.view_pager);
        // Pages shrink and fade as they move off centre; see CarouselPageTransformer.
        mViewPager.setPageTransformer(new CarouselPageTransformer());

        imgOutlet = findViewById(R.id.ivOutlet);

        // Inicializa las listas de cantidad de precios
        cantidadPreciosAdulto = new ArrayList<>();
        cantidadPreciosChild = new ArrayList<>();

    }

    /**
     * Releases the shared video player; touchAdapter is still null if onStart never ran, hence the
     * check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (touchAdapter != null) {
            touchAdapter.releaseExoPlayer();
        }
    }

    @Override
    public void onStart() {
        // Cleared first so an add-to-cart chain left pending from an earlier visit does not
        // restart when a popup animation ends.
        validar = false;
        super.onStart();
        // outletActual chooses both the outlet badge and the 1 or 0 that llamarPreciosREST sends.
        if (outletActual) {
            imgOutlet.setVisibility(View.VISIBLE);
            intOutlet = 1;
        } else {
            imgOutlet.setVisibility(View.GONE);
            intOutlet = 0;
        }

        // The adapter and player are rebuilt on every onStart, and cargarModelo below reloads the
        // photos into fotosModelo. The player of an earlier start is released first.
        if (touchAdapter != null) {
            touchAdapter.releaseExoPlayer();
        }
        touchAdapter = new TouchImageAdapter(cxt, fotosModelo);
        // The new player goes into the activity field that every page reads when it binds, so it
        // has to exist before cargarModelo fills the gallery list and the pages bind.
        exoPlayer = new ExoPlayer.Builder(cxt).build();
        mViewPager.setAdapter(touchAdapter);

        // Acceder al RecyclerView interno
        RecyclerView internalRecyclerView = (RecyclerView) mViewPager.getChildAt(0);
        // ViewPager2 keeps its pages in a RecyclerView that is its first child; onPageSelected
        // below looks up the bound page holder in it by adapter position.
        touchAdapter.setRecyclerView(internalRecyclerView); // Pasar el RecyclerView al adaptador

        mViewPager.setOffscreenPageLimit(1); // Evitar cargar demasiadas vistas

        // The callback of an earlier start is taken off, so that each scroll runs it once.
        if (callbackPagina != null) {
            mViewPager.unregisterOnPageChangeCallback(callbackPagina);
        }
        mViewPager.registerOnPageChangeCallback(callbackPagina = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Runs many times during a swipe, so the counter text follows getCurrentItem as
                // soon as the selected page changes.
                contadorImagenes();
            }

            @Override
            public void onPageSelected(int position) {
                // position indexes fotosModelo directly, the same list the adapter binds from, so
                // both agree on which photo is on the page.
                Foto currentFoto = fotosModelo.get(position);

                // Buscar el ViewHolder de la página actual
                RecyclerView.ViewHolder currentHolder = internalRecyclerView.findViewHolderForAdapterPosition(position);

                // findViewHolderForAdapterPosition gives null for a page not laid out yet, and the
                // instanceof test also rejects null; such a page is then only handled by its
                // normal bind, without autoplay.
                if (currentHolder instanceof TouchImageAdapter.ViewHolder) {
                    // Forzar actualización de visibilidad y reproducción automática si es video
                    touchAdapter.updatePlayerViewVisibilityAndPlayback((TouchImageAdapter.ViewHolder) currentHolder, currentFoto, true); // Auto-play
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // Must run after the adapter is built, because montarListaModelos calls
        // notifyDataSetChanged on touchAdapter.
        cargarModelo();

        TextView tvTarifas = findViewById(R.id.tvTarifas);
        tvTarifas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases: no identified user, prices turned off for this user, or prices
                // allowed, in which case they are fetched or shown from the lists already loaded.
                if (UtilApp.usuarioNoIdentificado(cxt)) {
                    // With this flag set, the validar chain that follows the login popup reaches
                    // validarAnnadir's price branch, not the cart branch.
                    esLlamadaEmergenteMostrarPrecios = true;
                    mostrarEmergenteLogin(null);
                    return;
                }
                // Prices are turned off: the message quotes the see-prices menu entry between two
                // alert texts and the method stops there.
                if (!UtilApp.getMostrarPrecios(cxt)) {
                    String uno = getString(R.string.quantity_size_alert1);
                    String verPrecios = getString(R.string.menu_section_see_prices);
                    String dos = getString(R.string.quantity_size_alert2);
                    String texto = uno + " \"" + verPrecios + "\" " + dos;
                    UtilApp.mostrarMensaje(cxt, texto, "nada");
                    return;
                }
                // The flag makes the price result open the popup once; llamarPreciosREST shows the
                // popup at once when the lists already hold prices.
                esLlamadaEmergenteMostrarPrecios = true;
                llamarPreciosREST();
            }
        });
        // The cart button and a tap on the size table both enter the same validarAnnadir chain.
        LinearLayout loCarrito = findViewById(R.id.loCarrito);
        loCarrito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validarAnnadir();
            }
        });
        // Only below API level 35 does this turn off drawing of the system bar backgrounds and ask
        // for a translucent status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Looked up before alturaBottomSheet, whose insets listener reads its visibility.
        bottomSheet = findViewById(R.id.standard_bottom_sheet);

        // Sizes the gallery and the photo counter once the insets are delivered.
        alturaBottomSheet();
    }

    /**
     * drawerLayout holds a single insets listener, so each call replaces the previous one, and
     * requestApplyInsets makes it run against the current visibility of the bottom sheet. It is
     * called from onStart, mostrarDesde and mostrarOcultar, so the sizes are recomputed whenever
     * the price line or the shown parts change.
     */
    private void alturaBottomSheet() {
        View vistaContador = findViewById(R.id.contador);

        @SuppressLint("WrongViewCast")
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet = findViewById(R.id.standard_bottom_sheet));

        View listaTallas = findViewById(R.id.listaTallas); // Vista específica
        // The pager's own layout params are changed in place and set again below, which makes the
        // new height take effect.
        ViewGroup.LayoutParams params = mViewPager.getLayoutParams();

// Aplicar el WindowInsetsListener
        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout, (view, insets) -> {
            // Height of the system bars at the bottom, subtracted from every position and height
            // below so nothing sits under them.
            int bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;

            // With the sheet visible, the sizes depend on where the size list sits, so the work
            // waits for the next layout pass, when listaTallas.getTop() holds its measured value.
            if (bottomSheet.getVisibility() == View.VISIBLE) { // Bottom Sheet visible
                listaTallas.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, so the listener runs a single time per insets pass
                        // rather than on every later layout.
                        listaTallas.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // Configurar altura del BottomSheet
                        behavior.setPeekHeight(listaTallas.getTop());

                        // Configurar posición del contador
                        int contadorY = ModeloDetalleActivity.this.drawerLayout.getBottom() - listaTallas.getTop() - 350 - bottomInset;
                        // The sheet peeks up to the size list's top, and the counter sits 350 px
                        // above it. Example with a drawer bottom of 2000, a size list top of 1200
                        // and an inset of 100: peek height 1200 and counter at y 2000 - 1200 - 350
                        // - 100 = 350.
                        vistaContador.setY(contadorY);

                        // Configurar altura del ViewPager2
                        params.height = ModeloDetalleActivity.this.drawerLayout.getBottom() - listaTallas.getTop() - 150 - bottomInset;
                        // With the same numbers the pager gets 2000 - 1200 - 150 - 100 = 550 px of
                        // height.
                        mViewPager.setLayoutParams(params);
                    }
                });
            } else { // Bottom Sheet oculto
                // Configurar posición del contador
                int contadorY = ModeloDetalleActivity.this.drawerLayout.getBottom() - 100 - bottomInset;
                // With the sheet hidden, the counter sits 100 px above the inset: with a drawer
                // bottom of 2000 and an inset of 100 it goes to y 1800.
                vistaContador.setY(contadorY);

                // Configurar altura del ViewPager2
                params.height = ModeloDetalleActivity.this.drawerLayout.getBottom() - bottomInset;
                // The pager then fills the drawer height above the inset, 1900 px in the same
                // example.
                mViewPager.setLayoutParams(params);
            }

            // Insets are returned unconsumed, so the other views still receive them.
            return insets;
        });

// Solicitar la aplicación de los insets manualmente
        ViewCompat.requestApplyInsets(drawerLayout);
    }

    @Override
    public void cargarBuscadorOmnipresente() {
        // Lanzamos en BaseActivity
        super.cargarBuscadorOmnipresente();
    }

    @Override
    public void esconderCargaBuscador() {
        // Lanzamos en BaseActivity
        super.esconderCargaBuscador();
    }

    /**
     * Shows the cached prices when each list is either null or holds rows, and sends a request
     * otherwise. Example: adult with 3 rows and child empty still sends a request; both with rows,
     * or adult with rows and child null, opens the popup at once.
     */
    private void llamarPreciosREST() {
        if ((cantidadPreciosAdulto == null || !cantidadPreciosAdulto.isEmpty()) && (cantidadPreciosChild == null || !cantidadPreciosChild.isEmpty())) {
            mostrarEmergentePrecios();
            return;
        } else {
            // Sends the current model code and the outlet value as text, "1" or "0".
            new RESTLlamadaRespuesta(cxt, "GetPricesGrouped", modeloActual, Integer.toString(intOutlet));
        }
    }

    /**
     * Steps to the first missing requirement for adding to cart: no colour opens the colour
     * chooser, no identified user opens the login popup, and with both present the add-to-cart
     * popup opens. validar is set first, so when the chooser or login popup closes, finAnimacion
     * calls this again and the chain moves on to the next step.
     */
    public void validarAnnadir() {
        // si no es la rutina de precios
        if (!esLlamadaEmergenteMostrarPrecios) {
            validar = true;
            // compruebo color
            if (color == null) {
                mostrarEmergenteElegirColorBehaviour();
                return;
            }
            if (UtilApp.usuarioNoIdentificado(cxt)) {
                mostrarEmergenteLogin(null);
                return;
            }

            mostrarEmergenteAddToCartBehaviour();
            // Redraws the lowest-price line, which also recomputes the bottom sheet sizes.
            mostrarDesde();
        } else {
            // The price route, taken while esLlamadaEmergenteMostrarPrecios is set, for example
            // after logging in from the prices button.
            llamarPreciosREST();
        }
    }

    /**
     * The popup grid is filled from fotosModeloColor by the same routine as the colour strip, so a
     * tap there chooses the colour the same way and, through esconderEmergenteElegirColor, closes
     * the popup.
     */
    private void mostrarEmergenteElegirColorBehaviour() {
        // Me monto los datos de la ventana emergente antigua
        View vistaVentanaEmergente = mostrarEmergente(R.layout.dialog_elegir_color_stub, R.string.modal_color_choose_title);
        GridLayout vistaListaAnterior = vistaVentanaEmergente.findViewById(R.id.gElegirColor);
        // Preparo los colores
        vistaListaAnterior.removeAllViews();
        generarElementoColor(vistaListaAnterior);
    }

    /**
     * color must not be null here, which validarAnnadir checks first. The model name and the
     * chosen colour's code, description and image URL are copied into the inherited fields before
     * AddCarritoBehaviour is built around the popup view.
     */
    private void mostrarEmergenteAddToCartBehaviour() {
        Log.v("ROLY.Detalle", "mostrarEmergenteAddToCartBehaviour " + color.colorDescription);
        modeloActualName = modelo.name;
        colorActual = color.codeColor;
        nombreColorActual = color.colorDescription;
        imageUrlActual = color.imageurl;
        // Me monto los datos de la ventana emergente antigua
        View vistaVentanaEmergente = mostrarEmergenteAntiguo(R.layout.dialog_addcarrito_stub, R.string.txt_popup_addtocart_title);
        addCarritoBehaviour = new AddCarritoBehaviour(this, vistaVentanaEmergente, null, null);
    }

    /**
     * Shows both icon lists with their descriptions in a popup, using listaParcial and
     * listaParcialLavado as loaded by recuperarListaIconos.
     */
    private void mostrarEmergenteIconosBehaviour() {
        // Me monto los datos de la ventana emergente antigua
        View vistaVentanaEmergente = mostrarEmergenteAntiguo(R.layout.dialog_iconos_stub, R.string.product_detail_characteristics_title);
        ListView vistaListaAnterior = vistaVentanaEmergente.findViewById(R.id.loListaIconos);
        vistaListaAnterior.setAdapter(new EmergenteIconoAdapter(listaParcial));

        // Para el lavado
        TextView tvLavado = vistaVentanaEmergente.findViewById(R.id.tituloLavado);
        tvLavado.setText(getString(R.string.product_detail_washing_title) + ":");
        ListView vistaListaAnteriorLavado = vistaVentanaEmergente.findViewById(R.id.loListaIconosLavado);
        // With no washing icons, the washing title and its list are hidden together.
        if (listaParcialLavado.size() > 0) {
            vistaListaAnteriorLavado.setAdapter(new EmergenteIconoAdapter(listaParcialLavado));
        } else {
            tvLavado.setVisibility(View.GONE);
            vistaListaAnteriorLavado.setVisibility(View.GONE);
        }
    }

    /**
     * Clears validar before the base close, so the end of the animation does not restart the
     * add-to-cart chain.
     */
    @Override
    public void forzarCerrar() {
        validar = false;
        super.forzarCerrar();
    }

    /**
     * Runs the base step first, then resumes validarAnnadir when an earlier step asked for it by
     * setting validar.
     */
    @Override
    public void finAnimacion() {
        // Para mi animación
        super.finAnimacion();
        if (validar) {
            // Obligamos a llamar a validarAnnadir
            validarAnnadir();
        }
    }

    /**
     * Sets validar before hiding, so when the popup has gone finAnimacion continues from the
     * colour choice to login or the cart.
     */
    private void esconderEmergenteElegirColor() {
        validar = true;
        esconderEmergente();
    }

    /**
     * After login closes, validar makes finAnimacion continue the chain, which takes the price
     * route or the cart route depending on esLlamadaEmergenteMostrarPrecios.
     */
    @Override
    public void cerrarEmergenteLogin() {
        validar = true;
        super.cerrarEmergenteLogin();
    }

    /**
     * Ends the chain: with validar false, finAnimacion does nothing more after this popup hides.
     */
    public void esconderEmergenteAddTocart() {
        validar = false;
        esconderEmergenteAntiguo();
    }

    /**
     * Opens the popup only for a request started by the user and consumes the flag at the same
     * time, so a later fetch does not reopen it. When a user request brings no rows for either
     * age, the web service error message is shown instead.
     */
    private void mostrarEmergentePrecios() {
        if (esLlamadaEmergenteMostrarPrecios) {
            esLlamadaEmergenteMostrarPrecios = false;
        } else {
            return;
        }
        // Me monto los datos de la ventana emergente antigua
        if (cantidadPreciosAdulto.size() + cantidadPreciosChild.size() > 0) {
            View vistaVentanaEmergente = mostrarEmergente(R.layout.dialog_cantidades_precios_stub, R.string.quantity_and_prices_title);

            // modelo is replaced twice, first with true and then with false, and the result is
            // what escribirCabeceras reads for unitsBox and unitsPack.
            modelo = AccesoDB.recuperarPackBoxProducto(this, modelo, true, outletActual);
            modelo = AccesoDB.recuperarPackBoxProducto(this, modelo, false, outletActual);

            // Each age gets its header and price list only when it has rows; the other header
            // keeps its layout visibility.
            if (cantidadPreciosAdulto.size() > 0) {
                View cabecera = vistaVentanaEmergente.findViewById(R.id.cantidadesPreciosCabeceraEdadAdulto);
                String titulo = getString(R.string.product_detail_adult_size_title);

                escribirCabeceras(cabecera, titulo, cantidadPreciosAdulto);
            }

            if (cantidadPreciosChild.size() > 0) {
                View cabecera = vistaVentanaEmergente.findViewById(R.id.cantidadesPreciosCabeceraEdadChild);
                String titulo = getString(R.string.product_detail_child_size_title);

                escribirCabeceras(cabecera, titulo, cantidadPreciosChild);
            }
            View btnAddTocart = vistaVentanaEmergente.findViewById(R.id.btnDetalleAddCarrito);
            // The button hides the price popup and then sets validar; since the flag was already
            // consumed above, finAnimacion runs validarAnnadir down the cart route.
            btnAddTocart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    esconderEmergente();
                    validar = true;
                }
            });
        } else {
            // Error en la comunicación del WS
            UtilApp.mostrarMensajeErrorWS(cxt, "GetPricesGrouped", "");
        }

    }

    /**
     * Montamos la cabecera y la lista de precios de una edad
     *
     * @param vistaDivCabecera
     * @param titulo
     * @param listaCantidadPrecios
     */

    private void escribirCabeceras(View vistaDivCabecera, String titulo, ArrayList<CantidadPrecioDetalle> listaCantidadPrecios) {
        // The box and pack titles are three lines each, joined by CR LF: label, count, unit word.
        vistaDivCabecera.setVisibility(View.VISIBLE);
        ((TextView) vistaDivCabecera.findViewById(R.id.cantidadesPreciosTituloEdad)).setText(titulo);
        ((TextView) vistaDivCabecera.findViewById(R.id.cantidadesPreciosTituloCaja)).setText(getString(R.string.quantity_and_prices_text_box) + "\r\n" + modelo.unitsBox + "\r\n" + getString(R.string.quantity_and_prices_units_text));
        TextView tvpack = vistaDivCabecera.findViewById(R.id.cantidadesPreciosTituloPack);
        String gUnitPack = getString(R.string.quantity_and_prices_units_text);
        // Only the pack title switches to the singular word, and only for exactly 1: a pack of 1
        // shows the unit text, a pack of 6 the units text, while the box title always uses the
        // plural.
        if (modelo.unitsPack == 1) {
            gUnitPack = getString(R.string.quantity_and_prices_unit_text);
        }
        tvpack.setText(getString(R.string.quantity_and_prices_text_pack) + "\r\n" + modelo.unitsPack + "\r\n" + gUnitPack);
        // Each call builds its own adapter and vertical list manager for the RecyclerView inside
        // the given header.
        cantidadPrecioAdapter = new CantidadPrecioRecyclerAdapter(listaCantidadPrecios);
        LinearLayoutManager llm = new LinearLayoutManager(cxt, LinearLayoutManager.VERTICAL, false);
        RecyclerView vistaLista = vistaDivCabecera.findViewById(R.id.lvCantidadesPrecios);
        vistaLista.setLayoutManager(llm);
        vistaLista.setAdapter(cantidadPrecioAdapter);
    }

    /**
     * Runs escribirNombres on every row so its names are filled, then keeps the group named adult
     * or child and drops groups with any other name. A null or empty argument leaves both lists as
     * they were, and mostrarEmergentePrecios then chooses between the popup and the error message.
     */
    public void leerPreciosREST(ArrayList<CantidadPrecio> cantidadPrecio) {
        try {
            if (cantidadPrecio != null && cantidadPrecio.size() > 0) {
                // Recogemos las lineas para traducirlas
                for (CantidadPrecio precio : cantidadPrecio) {
                    for (int precioIndex = 0; precioIndex < precio.lista.size(); precioIndex++) {
                        precio.lista.get(precioIndex).escribirNombres();
                    }
                    // A group whose name is null throws here, which ends in the catch with the web
                    // service error message.
                    if (precio.nombre.equals("adult"))
                        cantidadPreciosAdulto = precio.lista;
                    else if (precio.nombre.equals("child"))
                        cantidadPreciosChild = precio.lista;
                }
                // redibujo el precio desde
                mostrarDesde();
            }
            // Any exception here, including one thrown while the popup is being built, ends the
            // method with the web service error message.
            mostrarEmergentePrecios();
        } catch (Exception ex) {
            UtilApp.mostrarMensajeErrorWS(cxt, "GetPricesGrouped", "");
        }
    }

    /**
     * Loads the model for modeloActual and fills every section of the screen in turn; it is called
     * from each onStart.
     */
    private void cargarModelo() {
        // modelo and color are static, so they are reset first to stop a model or colour from an
        // earlier screen being shown.
        modelo = null;
        color = null;
        // recuperamos el modelo a partir del código actual
        if (UtilApp.stringNoNula(modeloActual)) {
            // Without a model code no lookup is made, and modelo stays null.
            modelo = AccesoDB.recuperarModelo(this, modeloActual);
        }
        // No code, or no model found: the screen is left through onBackPressed and none of the
        // sections load.
        if (modelo == null) {
            onBackPressed();
            return;
        }

        if (modelo != null) {
            FlexboxLayout tituloModelo = findViewById(R.id.tituloModelo);
            List<String> listaUrlEtiquetas = new ArrayList<String>();
            if (UtilApp.stringNoNula(modelo.genderDescription))
                listaUrlEtiquetas.add(modelo.genderDescription);
            if (modelo.isnovelty)
                listaUrlEtiquetas.add(getString(R.string.label_genero_novedad));
            if (modelo.isOutlet)
                listaUrlEtiquetas.add(getString(R.string.cab_coleccion_outlet));
            StringBuilder rutaEtiquetas = new StringBuilder();
            for (String etiqueta : listaUrlEtiquetas) {
                rutaEtiquetas.append(" ").append(etiqueta);
            }
            // Each tag is added with a leading space, so the text read out has two spaces after
            // the code. Example: name A, code 10, gender G and the novelty tag N give "A 10  G N".
            tituloModelo.setContentDescription(modelo.name + " " + modelo.code + " " + rutaEtiquetas);

            TextView tvTitulo = findViewById(R.id.modeloTexto);
            tvTitulo.setText(modelo.name);
            TextView tvSubTitulo = findViewById(R.id.modeloCodigo);
            tvSubTitulo.setText(modelo.code);

            // Mostramos el precio
            mostrarDesde();

            // Una vez cargado lo que necesitamos, mostramos las fotos
            recuperarListaImagenes();

            // Lo marco si lo veo en OUTLET
            if (outletActual) {
                // isOutlet is set only after the tag list above was built, so the outlet tag
                // reflects the database value and not this screen's outlet mode.
                modelo.isOutlet = true;
            }

            // Listado tallas
            recuperarListaTallas(modelo, null);

            // Recuperar iconos
            recuperarListaIconos();

            // Mostrar Descripción
            mostrarSeccion(R.id.modeloDescripcion, getString(R.string.product_detail_description_title), modelo.description);

            // Mostrar Composición
            mostrarSeccion(R.id.modeloComposition, getString(R.string.product_detail_composition_title), modelo.composition);

            // Mostrar Observaciones
            mostrarSeccion(R.id.modeloObservation, getString(R.string.product_detail_observations_title), modelo.observation);

            //Mostrar Outlet
            if (outletActual) {
                // The outlet section is shown only in outlet mode; the empty strings in the other
                // branch make mostrarSeccion hide it.
                mostrarSeccion(R.id.lOrigenOutlet, getString(R.string.txt_origen_outlet_titulo), getString(R.string.txt_origen_outlet_mensaje));
            } else {
                // Empty text hides the section; see mostrarSeccion.
                mostrarSeccion(R.id.lOrigenOutlet, "", "");
            }

            // Recuperamos lista productos relacionados
            recuperarListaRelacionados();
        }
    }

    /**
     * Muestra el precio más bajo del modelo.
     */
    private void mostrarDesde() {

        // Called from cargarModelo, validarAnnadir and leerPreciosREST, so the line always
        // reflects the current price lists.
        TextView modeloDesde = findViewById(R.id.modeloPreciosDesde);
        // Hidden first, so it stays hidden when prices are turned off or not loaded yet.
        modeloDesde.setVisibility(View.GONE);
        // Solo mostramos el desde si se pueden mostrar precios y tenemos definida la lista de precios
        if (UtilApp.getMostrarPrecios(cxt)) {
            // A line is built only when the two lists hold at least one row between them.
            if (cantidadPreciosAdulto != null && cantidadPreciosAdulto.size() + cantidadPreciosChild.size() > 0) {
                String desde = getString(R.string.product_detail_from_title) + " ";
                SpannableStringBuilder precioDesdeTextoEnriquecido = new SpannableStringBuilder(desde);
                precioDesdeTextoEnriquecido.setSpan(new StyleSpan(Typeface.BOLD), 0, precioDesdeTextoEnriquecido.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Añadimos el adulto si sólo si tiene child
                int edadAdulto = 0;
                if (cantidadPreciosChild.size() > 0) {
                    // 0 tells obtenerMinPrecio to write no age label, so a model with only adult
                    // prices shows the bare price. With child rows, both prices are labelled: the
                    // bold from-title, then the adult minimum with " (adult title) ", then the
                    // child minimum with " (child title) ".
                    edadAdulto = R.string.product_detail_adult_size_title;
                }
                // Each call appends to the same builder and returns it, adult first, then child.
                precioDesdeTextoEnriquecido = obtenerMinPrecio(cantidadPreciosAdulto, precioDesdeTextoEnriquecido, edadAdulto);
                precioDesdeTextoEnriquecido = obtenerMinPrecio(cantidadPreciosChild, precioDesdeTextoEnriquecido, R.string.product_detail_child_size_title);
                Log.v("ROLY", "Desde " + precioDesdeTextoEnriquecido);
                modeloDesde.setText(precioDesdeTextoEnriquecido);
                modeloDesde.setVisibility(View.VISIBLE);
            } else {
                // No prices yet: for an identified user they are fetched with the popup flag
                // cleared, so the result only redraws this line.
                if (!UtilApp.usuarioNoIdentificado(cxt)) {
                    esLlamadaEmergenteMostrarPrecios = false;
                    llamarPreciosREST();
                }
            }
        }
        // Runs on every redraw, since the price line can change the space the bottom sheet needs.
        alturaBottomSheet();
    }

    /**
     * Appends the lowest box price of the list, bold, formatted by redondearDosDecimales and
     * followed by monedaActual. When recursoEdad is not 0 it also appends the lower-cased age
     * title in brackets in normal style. An empty list returns the builder unchanged.
     */
    private SpannableStringBuilder obtenerMinPrecio
            (ArrayList<CantidadPrecioDetalle> cantidadPrecioDetalle, SpannableStringBuilder precioDesdeTextoEnriquecido, int recursoEdad) {
        if (cantidadPrecioDetalle.size() > 0) {
            // Starts from the first row and keeps any lower box price: for box prices 8.0, 6.5 and
            // 7.0 the result is 6.5.
            Double precioDesde = cantidadPrecioDetalle.get(0).caja;
            for (CantidadPrecioDetalle cantidadPrecio : cantidadPrecioDetalle) {
                if (precioDesde > cantidadPrecio.caja) {
                    precioDesde = cantidadPrecio.caja;
                }
            }

            SpannableStringBuilder precioDesdeTextoEnriquecidoCaja = new SpannableStringBuilder(UtilApp.redondearDosDecimales(cxt, precioDesde) + monedaActual);
            precioDesdeTextoEnriquecidoCaja.setSpan(new StyleSpan(Typeface.BOLD), 0, precioDesdeTextoEnriquecidoCaja.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            precioDesdeTextoEnriquecido.append(precioDesdeTextoEnriquecidoCaja);

            // Añadimos si es adulto o child
            if (recursoEdad != 0) {
                SpannableStringBuilder textoEdad = new SpannableStringBuilder(" (" + getString(recursoEdad).toLowerCase() + ") ");
                textoEdad.setSpan(new StyleSpan(Typeface.NORMAL), 0, textoEdad.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                precioDesdeTextoEnriquecido.append(textoEdad);
            }


        }
        return precioDesdeTextoEnriquecido;
    }

    /**
     * Rebuilds every photo list from the database, then the gallery, then the colour strip built
     * from the first photo of each colour.
     */
    private void recuperarListaImagenes() {
        // Recuperamos las imagenes del modelo
        fotosModeloAntesViews = new ArrayList<>();
        // New lists are created rather than cleared, and the database call below fills the ones it
        // is given.
        fotosModeloViews = new HashMap<String, List<Foto>>();
        fotosModeloDespuesViews = new ArrayList<>();
        fotosModeloColor = new ArrayList<>();
        fotosProducto = new ArrayList<>();

        // One call fills the before, per-colour, after and product lists for the model code and
        // the current gender.
        AccesoDB.recuperarListaImagenModelo(this, modeloActual, generoActual, fotosModeloAntesViews, fotosModeloViews, fotosModeloDespuesViews, fotosProducto);

        // Montamos lista de todas las fotos
        int posicionActual = montarListaModelos();
        // Jumps to the first photo of the current colour, or to the first page when no colour was
        // set.
        mViewPager.setCurrentItem(posicionActual);

        // Despues recuperamos la lista de colores
        View vistaColor = findViewById(R.id.listaColor);

        // Por cada color que tengo voy recuperando la foto
        for (Map.Entry<String, List<Foto>> entrada : fotosModeloViews.entrySet()) {
            // The first photo of each colour stands for that colour in the strip; a null or empty
            // list adds nothing.
            List<Foto> lista = entrada.getValue();
            // Compruebo que la lista no sea nula ni vacía
            if (lista != null && !lista.isEmpty()) {
                // Obtiene la primera foto de la lista
                Foto primeraFoto = lista.get(0);
                fotosModeloColor.add(primeraFoto);
            }
        }

        if (fotosModeloColor.size() == 0 && fotosProducto.size() > 0) {
            // Si estamos en un modelo padre usamos la foto producto
            fotosModeloColor.addAll(fotosProducto);
        }

        // With no photo for any colour or product, the whole colour section is hidden.
        if (fotosModeloColor.size() > 0) {
            GridLayout vistaListaAnterior = vistaColor.findViewById(R.id.seleccionPrincipal);
            vistaListaAnterior.removeAllViews();

            generarElementoColor(vistaListaAnterior);
        } else {
            vistaColor.setVisibility(View.GONE);
        }
    }

    /**
     * Refills fotosModelo in place with the before photos, then the photos of one colour, then the
     * after photos, and returns the index where that colour's photos start. Example: 2 before
     * photos, 3 for colorActual and 1 after give 6 photos and a start index of 2.
     */
    private int montarListaModelos() {
        String colorPorDefecto;
        fotosModelo.clear();

        int numeroAVolver = 0;

        // Agregar fotosModeloAntesViews si no está vacía
        if (fotosModeloAntesViews != null && !fotosModeloAntesViews.isEmpty()) {
            // With no colorActual the colour of the first before photo is used, and the start
            // index stays 0.
            if (UtilApp.stringNoNula(colorActual)) {
                colorPorDefecto = colorActual;
                numeroAVolver = fotosModeloAntesViews.size();
            } else {
                Foto primeraFoto = fotosModeloAntesViews.get(0);
                colorPorDefecto = primeraFoto.codeColor;
            }
            fotosModelo.addAll(fotosModeloAntesViews);
        } else {
            // Without before photos, the product photos are reloaded into fotosProducto and no
            // colour is chosen, so fotosModelo receives only the after photos.
            fotosProducto = AccesoDB.recuperarListaImagenProducto(this, modeloActual, outletActual);
            colorPorDefecto = null; // Manejar el caso cuando fotosModeloAntesViews es nula o vacía
            Log.w("FotosModelo", "Lista fotosModeloAntesViews vacía o nula");
        }

        // Obtener y agregar las fotos asociadas al colorPorDefecto
        List<Foto> fotosColor = new ArrayList<>();
        // A colour with no entry in the map adds no photos, and only a warning is logged.
        if (colorPorDefecto != null && fotosModeloViews != null) {
            fotosColor = fotosModeloViews.get(colorPorDefecto);
            if (fotosColor != null) {
                fotosModelo.addAll(fotosColor);
            } else {
                Log.w("FotosModelo", "No hay imágenes para el color: " + colorPorDefecto);
            }
        } else {
            Log.w("FotosModelo", "colorPorDefecto o fotosModeloViews son nulos");
        }

        // Agregar fotosModeloDespuesViews si no es nula
        if (fotosModeloDespuesViews != null) {
            fotosModelo.addAll(fotosModeloDespuesViews);
        }

        // The adapter holds fotosModelo itself, so this redraws the pages from the new contents;
        // touchAdapter must already exist.
        touchAdapter.notifyDataSetChanged();

        // Returned to the caller, which passes it to setCurrentItem.
        return numeroAVolver;
    }

    /**
     * Fills a grid with one item per entry of fotosModeloColor; both the colour strip and the
     * colour popup use it. Each item's view id is its index in fotosModeloColor, and the tap
     * handler uses that id both for the tapped colour and for relabelling every item of the same
     * grid.
     */
    private void generarElementoColor(GridLayout vistaListaAnterior) {
        TextView txtlistatitulo = findViewById(R.id.listaColor).findViewById(R.id.listaTitulo);
        txtlistatitulo.setText(cxt.getString(R.string.subcategories_category_colours) + ": ");

        int i = 0;
        for (Foto elemento : fotosModeloColor) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View vistaAnterior = inflater.inflate(R.layout.itemlist_modelodetallecolor, null);
            ImageView imagen = vistaAnterior.findViewById(R.id.ivDetalleColor);
            final TextView tv = vistaAnterior.findViewById(R.id.tvDetalleColor);
            final View marco = vistaAnterior.findViewById(R.id.marco);
            // El progress bar
            final ProgressBar pb = vistaAnterior.findViewById(R.id.pbLoading);

            // The item shows the colour code; the description only goes into the content
            // description.
            tv.setText(elemento.codeColor);

            // Necesitamos el elemento para el click
            vistaAnterior.setId(i);

            // Guardamos el índice del elemento en la galería
            elemento.idColorGallery = vistaListaAnterior.getChildCount();

            // Ponemos el estado activo al selected
            if (UtilApp.stringNoNula(colorActual) && colorActual.equals(elemento.codeColor)) {
                // The item whose code equals colorActual becomes the chosen color and is framed,
                // so a colour carried in from before stays chosen when the grid is rebuilt.
                color = elemento;
                marco.setVisibility(View.VISIBLE);
                descripcionElmentoColor(elemento, tv, true);
            } else {
                marco.setVisibility(View.GONE);
                descripcionElmentoColor(elemento, tv, false);
            }

            // Recuperamos la imagen de la url
            CustomGlide.mostrarImagen(getApplicationContext(), elemento.imageurl, imagen, pb);

            // On a tap the gallery, the frame marks and the size lists all switch to the tapped
            // colour.
            vistaAnterior.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // coloco el bien el marcador
                    color = fotosModeloColor.get(v.getId());
                    colorActual = color.codeColor;

                    // Si venimos de una llamada de la ventana de dialogo la cerramos
                    esconderEmergenteElegirColor();

                    // Only the items of this grid are unmarked and relabelled as not selected
                    // before the tapped one is marked.
                    for (int index = 0; index < vistaListaAnterior.getChildCount(); index++) {
                        // Recuperamos el elemento
                        View gElemento = vistaListaAnterior.getChildAt(index);
                        gElemento.findViewById(R.id.marco).setVisibility(View.GONE);
                        descripcionElmentoColor(fotosModeloColor.get(gElemento.getId()), gElemento.findViewById(R.id.tvDetalleColor), false);
                    }

                    marco.setVisibility(View.VISIBLE);
                    descripcionElmentoColor(color, tv, true);

                    // Montamos lista de todas las fotos
                    int posicionActual = montarListaModelos();
                    // The gallery jumps to the first photo of the new colour.
                    mViewPager.setCurrentItem(posicionActual);

                    // Recuperar las tallas de ese color
                    recuperarListaTallas(modelo, color.codeColor);

                }
            });

            // Mostrar la etiqueta de niño
            View iconoNiño = vistaAnterior.findViewById(R.id.ivChild);
            iconoNiño.setVisibility(View.GONE);
            // Both badges are hidden first and shown only for a colour that needs them.
            if (elemento.isForChildren) {
                iconoNiño.setVisibility(View.VISIBLE);
            }

            // Mostrar la etiqueta de max grande
            View vistaMaxTallaGrande = vistaAnterior.findViewById(R.id.ivMaxTallaGrande);
            vistaMaxTallaGrande.setVisibility(View.GONE);
            // The large-size badge shows the maxTallaGrande text of the photo when it is not
            // empty.
            if (UtilApp.stringNoNula(elemento.maxTallaGrande)) {
                vistaMaxTallaGrande.setVisibility(View.VISIBLE);
                TextView tvMaxTallaGrande = vistaMaxTallaGrande.findViewById(R.id.tvMaxTallaGrande);
                tvMaxTallaGrande.setText(elemento.maxTallaGrande);
            }

            vistaListaAnterior.addView(vistaAnterior);

            i++;
        }
        // The counter is refreshed here because the gallery list was filled just before.
        contadorImagenes();
        // With a single colour it is chosen outright: the loop ran once, so i - 1 is 0, and only
        // that item gets a black background.
        if (vistaListaAnterior.getChildCount() == 1) {
            vistaListaAnterior.getChildAt(0).setBackgroundResource(android.R.color.black);
            color = fotosModeloColor.get(i - 1);
            colorActual = color.codeColor;
        }
    }

    /**
     * Builds the content description a screen reader speaks for a colour item.
     */
    private void descripcionElmentoColor(Foto elemento, TextView tv, Boolean esSeleccionado) {
        String estadoSeleccion = getString(R.string.accessibility_status_no_selected);
        if (esSeleccionado) {
            estadoSeleccion = getString(R.string.accessibility_status_selected);
        }
        // Prefix, colour description, colour code and selection state are joined with no separator
        // between them.
        tv.setContentDescription(getString(R.string.accssibility_unique_colour) + elemento.colorDescription + elemento.codeColor + estadoSeleccion);
    }

    /**
     * Writes the "n/total" text under the gallery.
     */
    private void contadorImagenes() {
        TextView contadorImagen = findViewById(R.id.descripcionContador);
        // getCurrentItem is 0-based, so the first of 7 photos reads "1/7".
        contadorImagen.setText((mViewPager.getCurrentItem() + 1) + "/" + (fotosModelo.size()));
    }

    /**
     * Second argument 0 loads the icons shown under the characteristics title, 1 those shown under
     * the washing title.
     */
    private void recuperarListaIconos() {
        // Ahora recuperamos los iconos asociados al modelo y ciclamos uno a uno pintando la vista
        listaParcial = AccesoDB.recuperarListaIconoPorModelo(this, modelo.code, 0);
        listaParcialLavado = AccesoDB.recuperarListaIconoPorModelo(this, modelo.code, 1);

        View seccionIconos = findViewById(R.id.seccionIconos);
        // The section is hidden only when both lists are empty; a single empty list just leaves
        // its grid empty.
        if (listaParcialLavado.size() + listaParcial.size() > 0) {
            ((TextView) findViewById(R.id.tituloIconos)).setText(getString(R.string.product_detail_characteristics_title) + ":");
            ((TextView) findViewById(R.id.tituloLavado)).setText(getString(R.string.product_detail_washing_title) + ":");
            ExpandedGridView vistaListaAnterior = findViewById(R.id.loListaIconos);
            vistaListaAnterior.setAdapter(new IconoAdapter(listaParcial));
            ExpandedGridView vistaListaAnteriorLavado = findViewById(R.id.loListaIconosLavado);
            vistaListaAnteriorLavado.setAdapter(new IconoAdapter(listaParcialLavado));
            View cuadroTexto = seccionIconos.findViewById(R.id.textIconos);
            // Tapping the text opens the same icons popup as tapping an icon.
            cuadroTexto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarEmergenteIconosBehaviour();
                }
            });
        } else {
            seccionIconos.setVisibility(View.GONE);
        }
    }

    private void recuperarListaTallas(Modelo modelo, String colorCode) {
        // Ahora recuperamos las tallas asociadas al modelo y ciclamos uno a uno pintando la vista
        // A null colorCode, as sent from cargarModelo, is passed straight to the lookup.
        ArrayList<Talla> listaTallasAdulto = AccesoDB.recuperarTallas(cxt, modelo, colorCode, Talla.ADULTO);
        ArrayList<Talla> listaTallasChild = AccesoDB.recuperarTallas(cxt, modelo, colorCode, Talla.NINNO);

        // Both age lists are shown together, so changing colour refreshes adult and child sizes at
        // once.
        mostrarListaTallas(listaTallasAdulto, listaTallasChild);
    }

    /**
     * Shows each age group that has sizes, and tapping anywhere on the size table starts
     * validarAnnadir.
     */
    public void mostrarListaTallas(ArrayList<Talla> listaTallasAdulto, ArrayList<Talla> listaTallasChild) {
        if (listaTallasAdulto.size() + listaTallasChild.size() > 0) {
            TextView txtlistatitulo = findViewById(R.id.tituloTalla);
            txtlistatitulo.setText(getString(R.string.subcategories_category_sizes) + ": ");
            View vistaTabla = findViewById(R.id.listaTallas);
            // The listener is set again on each call and replaces the previous one.
            vistaTabla.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validarAnnadir();
                }
            });
            LinearLayout vistaListaAdulto = findViewById(R.id.rlAdultoTalla);
            LinearLayout vistaListaChild = findViewById(R.id.rlNinoTalla);

            mostrarTallas(vistaListaAdulto, listaTallasAdulto, R.string.product_detail_adult_size_title);
            mostrarTallas(vistaListaChild, listaTallasChild, R.string.product_detail_child_size_title);
        } else {
            View vistaTabla = findViewById(R.id.listaTallas);
            // With no sizes for either age the whole table is hidden.
            vistaTabla.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the group hidden and shows it only when it has sizes.
     */
    private void mostrarTallas(View vistaporEdad, ArrayList<Talla> listaTallas, int titulo) {
        vistaporEdad.setVisibility(View.GONE);
        if (listaTallas.size() > 0) {
            TextView txtlistatitulo = vistaporEdad.findViewById(R.id.tituloTalla);
            txtlistatitulo.setText(getString(titulo) + ": ");

            // Preparamos el recyclerview con la rejilla adaptativa de tamaño
            RecyclerView descripcionTallaRecycler = vistaporEdad.findViewById(R.id.descripcionTallaRecycler);
            // A row-direction flexbox manager lets the size cards wrap onto new lines as the width
            // requires.
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
            flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
            descripcionTallaRecycler.setLayoutManager(flexboxLayoutManager);

            // Creo el adapter para las tallas que iré metiendo dentro del recycler
            TallaCardAdapter tallasAdapter = new TallaCardAdapter(listaTallas);
            descripcionTallaRecycler.setAdapter(tallasAdapter);

            vistaporEdad.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Shows the models related to the current model code, limited by outletActual, as tappable
     * cards; with none, the section is hidden.
     */
    public void recuperarListaRelacionados() {
        // Ahora recuperamos los modelos relacionados con el actual.
        View lProductos = findViewById(R.id.lProductosRelacionados);
        GridLayout vistaListaAnterior = lProductos.findViewById(R.id.seleccionPrincipal);
        // Only the outlet mode and the current model code are passed; the other filters are null.
        final List<Modelo> opciones = AccesoDB.recuperarListaModelo(cxt, null, null, null, null, outletActual, null, modelo.code, false);

        vistaListaAnterior.removeAllViews();

        TextView lProductoTitulo = lProductos.findViewById(R.id.listaTitulo);
        lProductoTitulo.setText(cxt.getString(R.string.product_detail_related_products_title) + ": ");

        int i = 0;
        if (!opciones.isEmpty()) {
            for (Modelo elemento : opciones) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                final View vistaAnterior = inflater.inflate(R.layout.itemlist_modelo_relacionados, null);

                ((TextView) vistaAnterior.findViewById(R.id.ilTexto)).setText(elemento.name);
                ((TextView) vistaAnterior.findViewById(R.id.ilCodigo)).setText(elemento.code);

                // Recupero la imagen
                ImageView vistaImagen = vistaAnterior.findViewById(R.id.ivIcon);

                // El progress bar
                final ProgressBar pb = vistaAnterior.findViewById(R.id.pbLoading);

                // The view id is the index into opciones, read back in the tap handler below.
                vistaAnterior.setId(i);

                // Recuperamos la imagen miniatura
                Context mContext = inflater.getContext();
                // The thumbnail follows colorActual and asks for a child photo when generoActual
                // is FORCHILDREN; with no photo found the image stays empty.
                Foto foto = AccesoDB.recuperarImagenMiniModeloDetalle(mContext, elemento, colorActual, UtilApp.stringEq("FORCHILDREN", generoActual), outletActual);
                if (foto != null) {
                    // Recuperamos la imagen de la url
                    CustomGlide.mostrarImagen(mContext, foto.imageurl, vistaImagen, pb);
                }

                vistaAnterior.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the related model's detail by its IDSAP, keeping the outlet mode.
                        navegarDetalleModelo(opciones.get(v.getId()).IDSAP, outletActual);
                    }
                });

                vistaListaAnterior.addView(vistaAnterior);
                i++;
            }
        } else {
            // The whole related section is hidden when no model is related.
            findViewById(R.id.lProductosRelacionados).setVisibility(View.GONE);
        }
    }

    /**
     * Genérico en la que se muestra un título y un mensaje
     */
    private void mostrarSeccion(int configuracionView, String titulo, String texto) {
        // configuracionView is the id of an included section that holds the title and text views.
        View vistaSeccion = findViewById(configuracionView);
        // Compruebo si mostrar o no la sección
        TextView vistaTitulo = vistaSeccion.findViewById(R.id.seccionTitulo);
        TextView vistaTexto = vistaSeccion.findViewById(R.id.seccionDescripcion);

        // A section with no text is hidden, which is also how the outlet section is turned off
        // with empty strings.
        if (UtilApp.stringNoNula(texto)) {
            vistaTitulo.setText(titulo + ":");
            vistaTexto.setText(UtilApp.saltoLinea(texto));
        } else {
            // Only the section is hidden; a hidden section stays hidden for the rest of the
            // activity's life, even when later text is not empty.
            vistaSeccion.setVisibility(View.GONE);
        }
    }


    /**
     * Permite mostrar y esconder información del modelo, salvo con TalkBack activo.
     */
    private void mostrarOcultar() {
        // With TalkBack active the tap does nothing.
        if (!AccessibilityHelper.isTalkBackActive(cxt)) {
            // The visibility of rlDetalle is the toggle state; the header, detail, buttons and
            // bottom sheet follow it together.
            if (findViewById(R.id.rlDetalle).getVisibility() == View.GONE) {
                findViewById(R.id.incCabecera).setVisibility(View.VISIBLE);
                findViewById(R.id.rlDetalle).setVisibility(View.VISIBLE);
                findViewById(R.id.lbotones).setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.incCabecera).setVisibility(View.GONE);
                findViewById(R.id.rlDetalle).setVisibility(View.GONE);
                findViewById(R.id.lbotones).setVisibility(View.GONE);
                bottomSheet.setVisibility(View.GONE);
            }
            // Recomputes the sizes: with the sheet hidden the pager takes the full height above
            // the inset.
            alturaBottomSheet();
        }
    }

    /**
     * Gallery pages built in code: each page is a frame with a PlayerView under an ImageView, both
     * filling it. It reads the activity's exoPlayer field, so every video page shares one player,
     * and its releaseExoPlayer releases that field.
     */
    public class TouchImageAdapter extends RecyclerView.Adapter<TouchImageAdapter.ViewHolder> {
        private final Context context;
        private final List<Foto> fotos;
        private RecyclerView recyclerView;

        public TouchImageAdapter(Context context, List<Foto> fotos) {
            this.context = context;
            this.fotos = fotos;
        }

        public void setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The frame fills the page; the pager requires full-size pages.
            FrameLayout container = new FrameLayout(context);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            PlayerView playerView = new PlayerView(context);
            FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            playerView.setLayoutParams(playerParams);
            playerView.setUseController(false);
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            // The player starts transparent and without controls; it becomes opaque only once
            // playback is ready.
            playerView.setAlpha(0f);
            container.addView(playerView);

            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Added after the player, so the image is drawn on top of it and covers the video
            // until playback starts.
            container.addView(imageView);

            return new ViewHolder(container, imageView, playerView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Binding passes autoPlay false, so binding alone never starts playback;
            // onPageSelected binds the selected page again with autoPlay true.
            Foto currentFoto = fotos.get(position);

            // Mostrar imagen o iniciar reproducción dependiendo del tipo
            updatePlayerViewVisibilityAndPlayback(holder, currentFoto, false);
        }

        /**
         * Chooses between still image and video for a page. Still types hide the player and load
         * the image; Image_Video shows a cover image over the shared player and starts, resumes or
         * pauses it.
         */
        private void updatePlayerViewVisibilityAndPlayback(ViewHolder holder, Foto foto, boolean autoPlay) {
            if (!foto.type.equals("Image_Video")) {
                holder.playerView.setAlpha(0f);
                holder.playerView.setVisibility(View.GONE);

                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setAlpha(1f);

                // Usar FIT_CENTER para 'Image_Views' o 'Image_Product', y CENTER_CROP para otros tipos
                if (foto.type.equals("Image_Views") || foto.type.equals("Image_Product")) {
                    // Image_Views and Image_Product photos are shown whole, any other still type
                    // fills the page and is cropped.
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // Glide loads the photo URL into the page; a recycled page simply gets the new
                // image.
                Glide.with(context)
                        .load(foto.imageurl)
                        .into(holder.imageView);

                // Detectar clics en ImageView para ejecutar mostrarOcultar
                holder.imageView.setOnClickListener(v -> mostrarOcultar());
            } else {
                // The video branch keeps the cover image visible and opaque until the player is
                // ready.
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setAlpha(1f);

                holder.playerView.setVisibility(View.VISIBLE);
                holder.playerView.setAlpha(0f);
                // Attaching the shared player to this page moves it off any page it was on before.
                holder.playerView.setPlayer(exoPlayer);

                // Detectar clics en PlayerView para ejecutar mostrarOcultar
                holder.playerView.setOnClickListener(v -> mostrarOcultar());

                // The photo after the video, the model's main one, stands in until it plays.
                Glide.with(context)
                        .load(fotos.size() > 1 ? fotos.get(1).imageurl : null)
                        .into(holder.imageView);

                // Only the first video bound loads media, repeats it and prepares it; once a media
                // item is set, later binds only show, pause or restart that same item.
                if (exoPlayer.getCurrentMediaItem() == null) {
                    exoPlayer.setMediaItem(MediaItem.fromUri(foto.imageurl));
                    exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                    exoPlayer.prepare();

                    // The listener keeps the holder of this first bind: when the player reaches
                    // STATE_READY it fades that page's cover out over 300 ms, then hides it, makes
                    // the player opaque and starts playback.
                    exoPlayer.addListener(new Player.Listener() {
                        @Override
                        public void onPlaybackStateChanged(int playbackState) {
                            if (playbackState == Player.STATE_READY) {
                                holder.imageView.animate()
                                        .alpha(0f)
                                        .setDuration(300)
                                        .withEndAction(() -> holder.imageView.setVisibility(View.GONE))
                                        .start();

                                holder.playerView.setAlpha(1f);
                                exoPlayer.setPlayWhenReady(true);
                            }
                        }
                    });
                } else {
                    // With a ready player the cover is hidden at once; autoPlay restarts from 0
                    // and plays, no autoPlay pauses. A player not ready yet is left to the
                    // listener added when the media was set.
                    if (exoPlayer.getPlaybackState() == Player.STATE_READY) {
                        holder.imageView.setVisibility(View.GONE);
                        holder.playerView.setAlpha(1f);
                        if (autoPlay) {
                            exoPlayer.seekTo(0L);
                        }
                        exoPlayer.setPlayWhenReady(autoPlay);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // One page per entry of fotosModelo, read live from the shared list.
            return fotos.size();
        }

        /**
         * Releases the activity's shared player and sets the field to null; a second call finds
         * null and does nothing.
         */
        public void releaseExoPlayer() {
            if (exoPlayer != null) {
                exoPlayer.release();
                exoPlayer = null;
            }
        }

        /**
         * Holds the two views made in onCreateViewHolder, since the page frame has no layout ids
         * to look them up.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            PlayerView playerView;

            public ViewHolder(View itemView, ImageView imageView, PlayerView playerView) {
                super(itemView);
                this.imageView = imageView;
                this.playerView = playerView;
            }
        }
    }

    /**
     * Shrinks and fades pages by their distance from the centre, never below 85% size and 50%
     * opacity. Example: position 0 gives scale 1 and alpha 1, 0.1 gives 0.9 and 0.9, 0.5 gives
     * 0.85 and 0.5, and 1 or more gives 0.85 and 0.5.
     */
    public class CarouselPageTransformer implements ViewPager2.PageTransformer {
        private static final float MIN_SCALE = 0.85f; // Escala mínima para las miniaturas
        private static final float MIN_ALPHA = 0.5f; // Opacidad mínima para las miniaturas

        @Override
        public void transformPage(@NonNull View page, float position) {
            // Ajustar escala y transparencia
            float scale = Math.max(MIN_SCALE, 1f - Math.abs(position));
            // Both use the same distance, so opacity reaches its floor at 0.5 while scale reaches
            // its floor earlier, at 0.15.
            float alpha = Math.max(MIN_ALPHA, 1f - Math.abs(position));

            // Aplicar a la página actual
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(alpha);
        }
    }

    /**
     * One row per price tier in the price popup: name, an optional short name, and the box, pack
     * and unit prices.
     */
    public class CantidadPrecioRecyclerAdapter extends RecyclerView.Adapter<CantidadPrecioRecyclerAdapter.ViewHolder> {
        private ArrayList<CantidadPrecioDetalle> list;

        public CantidadPrecioRecyclerAdapter(ArrayList<CantidadPrecioDetalle> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(cxt).inflate(R.layout.itemlist_cantidades_precios, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CantidadPrecioDetalle cantidadPreciosDetalle = list.get(position);
            holder.nombre.setText(cantidadPreciosDetalle.nombre);
            // Hidden when empty and shown again when a recycled row gets a short name, so no stale
            // text stays visible.
            if (UtilApp.stringNoNula(cantidadPreciosDetalle.nombre_pequeno)) {
                holder.nombre_pequeno.setVisibility(View.VISIBLE);
                holder.nombre_pequeno.setText(cantidadPreciosDetalle.nombre_pequeno);
            } else {
                holder.nombre_pequeno.setVisibility(View.GONE);
            }
            // Each price is formatted by redondearDosDecimales with monedaActual appended.
            holder.caja.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.caja) + monedaActual);
            holder.pack.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.pack) + monedaActual);
            holder.unidad.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.unidad) + monedaActual);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView nombre;
            TextView nombre_pequeno;
            TextView caja;
            TextView pack;
            TextView unidad;
            ProgressBar pBar;

            public ViewHolder(View view) {
                super(view);
                nombre = view.findViewById(R.id.cantidadesPreciosNombre);
                nombre_pequeno = view.findViewById(R.id.cantidadesPreciosNombrePequeno);
                caja = view.findViewById(R.id.cantidadesPreciosCaja);
                pack = view.findViewById(R.id.cantidadesPreciosPack);
                unidad = view.findViewById(R.id.cantidadesPreciosUnidad);
                // progressBar
                pBar = view.findViewById(R.id.pbLoading);
            }
        }
    }

    /**
     * ListView form of the same price row layout and binding; getItem and getItemId both return
     * the position.
     */
    class CantidadPrecioAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        private ArrayList<CantidadPrecioDetalle> list;

        public CantidadPrecioAdapter(ArrayList<CantidadPrecioDetalle> lista) {
            this.list = lista;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            CantidadPrecioAdapter.ViewHolder holder;
            if (convertView == null) {
                holder = new CantidadPrecioAdapter.ViewHolder();
            } else {
                holder = (CantidadPrecioAdapter.ViewHolder) convertView.getTag();
            }

            convertView = mInflater.inflate(R.layout.itemlist_cantidades_precios, null);
            holder.nombre = convertView.findViewById(R.id.cantidadesPreciosNombre);
            holder.nombre_pequeno = convertView.findViewById(R.id.cantidadesPreciosNombrePequeno);
            holder.caja = convertView.findViewById(R.id.cantidadesPreciosCaja);
            holder.pack = convertView.findViewById(R.id.cantidadesPreciosPack);
            holder.unidad = convertView.findViewById(R.id.cantidadesPreciosUnidad);

            // progressBar
            holder.pBar = convertView.findViewById(R.id.pbLoading);

            convertView.setTag(holder);

            holder.pos = pos;
            CantidadPrecioDetalle cantidadPreciosDetalle = list.get(pos);
            holder.nombre.setText(cantidadPreciosDetalle.nombre);
            if (UtilApp.stringNoNula(cantidadPreciosDetalle.nombre_pequeno)) {
                holder.nombre_pequeno.setVisibility(View.VISIBLE);
                holder.nombre_pequeno.setText(cantidadPreciosDetalle.nombre_pequeno);
            } else {
                holder.nombre_pequeno.setVisibility(View.GONE);
            }
            holder.caja.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.caja) + monedaActual);
            holder.pack.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.pack) + monedaActual);
            holder.unidad.setText(UtilApp.redondearDosDecimales(cxt, cantidadPreciosDetalle.unidad) + monedaActual);

            return convertView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position as an Integer, not the price row.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView nombre;
            TextView nombre_pequeno;
            TextView caja;
            TextView pack;
            TextView unidad;
            ProgressBar pBar;
            int pos;
        }
    }

    /**
     * Grid cells of icon images for the icons section; tapping any icon opens the icons popup.
     */
    class IconoAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        private List<Icono> iconos;

        public IconoAdapter(List<Icono> lista) {
            this.iconos = lista;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell keeps its ViewHolder in the view tag, so only new cells inflate the
            // layout.
            if (convertView == null) {
                holder = new ViewHolder();
                // null so inflate the layout
                convertView = mInflater.inflate(R.layout.itemlist_modelodetalleicono, null);
                holder.iv = convertView.findViewById(R.id.ivDetalleIcono);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.pos = pos;
            Icono icono = iconos.get(pos);

            // The description goes into the content description only, as the cell shows no text.
            holder.iv.setContentDescription(icono.description);

            // washIcon other than 0 tints the icon dark grey; for 0 the filter is cleared, because
            // a recycled cell may still carry the tint of the icon it showed before.
            if (icono.washIcon == 0) {
                holder.iv.setColorFilter(null);
            } else {
                holder.iv.setColorFilter(getColor(R.color.textColorGreyDark));
            }

            // No progress bar is passed for icons.
            CustomGlide.mostrarImagen(getApplicationContext(), icono.url, holder.iv, null);

            holder.iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mostrarEmergenteIconosBehaviour();
                }
            });

            return convertView;
        }

        @Override
        public int getCount() {
            return iconos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView iv;
            int pos;
        }
    }

    /**
     * Popup rows of an icon with its description as visible text, using the same tint rule as
     * IconoAdapter; rows have no tap action.
     */
    class EmergenteIconoAdapter extends BaseAdapter {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        private List<Icono> iconos;

        public EmergenteIconoAdapter(List<Icono> lista) {
            this.iconos = lista;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // null so inflate the layout
                convertView = mInflater.inflate(R.layout.itemlist_modelodetalleemergenteicono, null);
                holder.iv = convertView.findViewById(R.id.ivDetalleIcono);
                holder.tv = convertView.findViewById(R.id.descripcionIcono);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.pos = pos;
            Icono icono = iconos.get(pos);
            // The description shows as text here, while IconoAdapter only gives it to screen
            // readers.
            holder.tv.setText(icono.description);

            if (icono.washIcon == 0) {
                holder.iv.setColorFilter(null);
            } else {
                holder.iv.setColorFilter(getColor(R.color.textColorGreyDark));
            }

            CustomGlide.mostrarImagen(getApplicationContext(), icono.url, holder.iv, null);

            return convertView;
        }

        @Override
        public int getCount() {
            return iconos.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView iv;
            int pos;
            TextView tv;
        }
    }


    /**
     * Size cards for one age group, each showing only the size description.
     */
    class TallaCardAdapter extends RecyclerView.Adapter<TallaCardAdapter.TallaCardViewHolder> {
        private LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        private List<Talla> tallas;

        public TallaCardAdapter(List<Talla> lista) {
            this.tallas = lista;
        }

        @NonNull
        @Override
        public TallaCardAdapter.TallaCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.itemlist_modelodetalletallas, null);
            return new TallaCardAdapter.TallaCardViewHolder(view);
        }


        @Override
        public void onBindViewHolder(@NonNull TallaCardAdapter.TallaCardViewHolder holder, int position) {
            final int pos = holder.getAdapterPosition();

            Talla talla = tallas.get(pos);

            // Only the description is bound.
            holder.tv.setText(talla.description);

        }

        @Override
        public int getItemCount() {
            return tallas.size();
        }

        class TallaCardViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            int pos;
            TextView tv;
            View contenedor;

            public TallaCardViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.tv = itemView.findViewById(R.id.descripcionTalla);
                this.contenedor = itemView.findViewById(R.id.contenedorTalla);
            }

        }
    }

}
