/*
 * Shows a grid of product models beside a side sheet of filter lists for categories, garment
 * types, sizes, colours, combined colours and gender, and keeps the grid, the filter lists and two
 * rows of applied-filter chips in step. Each FiltroViewModel holds its options in filtros and the
 * user's choices in filtrosActivos. Active categories also carry their chosen subcategories and
 * garment types as a nested tree in subcategoriasActivas. onCreate must build every view model
 * before comprobarFiltrosHeradados and generarFiltroCategoriaHeredado seed them from the fields
 * inherited through BaseActivity. Every later add or remove ends in actualizarFiltros, which
 * redraws the chips, rebuilds the SQL filter entries and asks ModeloViewModel for matching models.
 * actualizarModelos then fills the grid and reloads the other filter lists from those models.
 */
package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.chip.Chip;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.sidesheet.SideSheetCallback;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Filtro;
import eu.telnolio.mcommerce.data.dto.Foto;
import eu.telnolio.mcommerce.data.dto.Modelo;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.UtilApp;
import eu.telnolio.mcommerce.viewmodel.FiltroViewModel;
import eu.telnolio.mcommerce.viewmodel.ModeloViewModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Besides its own fields, this activity reads and writes the BaseActivity fields generoActual,
 * colorActual, outletActual, filtroActual, posicionActualNavMap and filtrosCategoriaHeredados, so
 * those values shape both the filters and the photos shown on each card.
 */
public class ModeloActivity extends BaseActivity {

    /**
     * Tags passed as tipoLista to each FiltroViewModel: filtrosUILista picks the adapter and
     * layout manager from them, and filtrosUI shows the reset button only for CHIP_APLICADO.
     */
    private final static String CHIP_APLICADO = "Chip_Aplicado";
    /**
     * Tag for the applied chips on the main screen; filtrosUILista tests with contains on the text
     * Chip_Aplicado, which this tag also matches, so its fold arrow is hidden too.
     */
    private final static String CHIP_APLICADO_PRINCIPAL = "Chip_Aplicado_Principal";
    /**
     * Checkbox lists (categories, garment types, gender) use FiltroCheckboxAdapter in a wrapping
     * flexbox row.
     */
    private final static String CHECKBOX = "Checkbox";
    /**
     * Label lists (sizes) use FiltroEtiquetaAdapter in a wrapping flexbox row.
     */
    private final static String ETIQUETA = "Etiqueta";
    /**
     * Colour lists use FiltroColorAdapter in a five-column grid.
     */
    private final static String COLORES = "Colores";
    /**
     * The column count comes from the integer resource numColumnProductos, so it can differ per
     * screen configuration.
     */
    GridLayoutManager gridLayoutManagerModelos;
    /**
     * Set to this activity in onCreate before any UI helper runs, since all of them use it for
     * layout managers and text.
     */
    private Context cxt;
    /**
     * Dragging is switched off in sideSheetUI, so the sheet only opens and closes through the
     * buttons and the cover view.
     */
    SideSheetBehavior<View> sideSheetBehavior;
    private View sideSheetContainer;
    /**
     * Animated to its end state while the sheet is open and back to its start state when it
     * closes.
     */
    MotionLayout motionLayout;
    /**
     * Cover view shown while the sheet is open; tapping it closes the sheet.
     */
    View tapaMotion;
    View contornoMotion;
    /**
     * Overlay shown while a checkbox filter tap is being applied and hidden again once the refresh
     * has run.
     */
    View fondo;

    /**
     * One view model per filter family; categoriaViewModel's active entries also hold Outlet and
     * Novedad filters as well as the category tree.
     */
    FiltroViewModel generoViewModel;
    FiltroViewModel categoriaViewModel;
    FiltroViewModel tipoPrendaViewModel;
    FiltroViewModel tallaViewModel;
    FiltroViewModel colorViewModel;
    FiltroViewModel colorCombinadoViewModel;
    ModeloViewModel modeloViewModel;
    /**
     * seleccionList is the model grid that modelosUI builds.
     */
    private RecyclerView seleccionList, seleccionListOutlet;

    /**
     * modelos is only the initial empty list given to the grid adapter; actualizarModelos later
     * swaps in the query result list.
     */
    private List<Modelo> modelos, modelosOutlet = new ArrayList<>();
    private ModeloAdapter modeloAdapter, modeloAdapterOutlet;
    private LinearLayout resultadoOutlet;

    /**
     * When true, model cards prefer the child photo URL; it is set by a ParaNino filter and
     * cleared on reset or when that filter is removed.
     */
    private boolean isForChildren = false;
    /**
     * Holds the two applied-filter lists, the one in the sheet and the one on the main screen;
     * generarFiltrosEnPantalla pushes the same flattened filter list into each.
     */
    ArrayList<FiltroViewModel> filtrosPrincipales=new ArrayList<>();
    /**
     * Has no view of its own; only its filtrosActivos list is used, to show the search text as an
     * applied chip.
     */
    FiltroViewModel buscadorViewModel=new FiltroViewModel();
    /**
     * Models passed in as a search result; when present they restrict every query through
     * modelosResultadosBuscador.
     */
    List<Modelo> resultadosBuscador=new ArrayList<>();
    /**
     * Quoted, comma-joined IDSAP values of resultadosBuscador, passed with the filters to each
     * model query; reset and search removal set it to an empty string.
     */
    String modelosResultadosBuscador=null;

    /**
     * filtrosSQL holds one entry per non-empty simple list plus the leaf entries of the category
     * tree; filtrosSQLParaTipoPrenda stops the category tree at subcategory level, so the garment
     * type options are not narrowed by the garment types already chosen.
     */
    private ArrayList<Filtro> filtrosSQL, filtrosSQLParaTipoPrenda;
    /**
     * Flattened active filters, in chip order, rebuilt on every refresh.
     */
    private ArrayList<Filtro> filtrosEnPantalla;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including the fondo lookup just
        // below.
        setContentView(R.layout.activity_modelo);
        fondo = findViewById(R.id.rlFondo);
        super.onCreateBaseActivity(savedInstanceState);
        cxt = this;
        // The default header title is used only when the base activity has no current title.
        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            TextView tituloCabecera = findViewById(R.id.incCabecera).findViewById(R.id.cabeceraTitulo);
            if (tituloCabecera != null) {
                tituloCabecera.setText(R.string.cab_modelo);
            }
        }

        // Miramos si se nos han pasado variables con parámetros.
        if (savedInstanceState == null) {
            // On first creation the parameters come from the intentcom bundle of the launching
            // intent, the same key navegarDetalleModelo uses when it opens the detail screen.
            savedInstanceState = getIntent().getBundleExtra("intentcom");
        }

        // A non-empty search result is turned into a quoted id list once here, and every later
        // query reuses that string.
        resultadosBuscador = savedInstanceState.getParcelableArrayList("c_resultados_busqueda");
        if (resultadosBuscador != null && !resultadosBuscador.isEmpty())
            modelosResultadosBuscador = modelosToString(resultadosBuscador);

        // The view models must exist before comprobarFiltrosHeradados adds to their active lists,
        // so the grid, the sheet and the filter lists are built first.
        modelosUI();

        sideSheetUI();

        filtrosUI();

        comprobarFiltrosHeradados();

        // Category options are loaded before the inherited family filter is merged in; that merge
        // can end in actualizarFiltros, so a query may already run here, ahead of the one in
        // onStart.
        categoriaViewModel.filtros.addAll(AccesoDB.recuperarFiltroCategorias(this, null));

        generarFiltroCategoriaHeredado();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reruns the full refresh and query, so returning from the detail screen
        // reloads the grid with the current filters.
        cargarDatosInicialesPantallaPrincipal();
    }

    /**
     * Creates the model grid with an adapter over an empty list; results arrive later through
     * actualizarModelos.
     */
    private void modelosUI() {
        modelos = new ArrayList<>();
        modeloViewModel = new ModeloViewModel();
        int numColumnas = cxt.getResources().getInteger(R.integer.numColumnProductos);
        seleccionList = findViewById(R.id.seleccionPrincipal);
        gridLayoutManagerModelos = new GridLayoutManager(cxt, numColumnas, RecyclerView.VERTICAL, false);
        seleccionList.setLayoutManager(gridLayoutManagerModelos);
        modeloAdapter = new ModeloAdapter(modelos);
        seleccionList.setAdapter(modeloAdapter);
    }

    /**
     * Wires the open button on the main screen and the close, apply and reset buttons inside the
     * sheet.
     */
    private void sideSheetUI() {
        View boton = findViewById(R.id.botonMostrarFiltro);

        sideSheetContainer = findViewById(R.id.side_sheet_container);
        sideSheetBehavior = SideSheetBehavior.from(sideSheetContainer);


        SideSheetCallback callback = new SideSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
            }
        };

        sideSheetBehavior.addCallback(callback);


        motionLayout = findViewById(R.id.motionLayout);
        contornoMotion = findViewById(R.id.contornoMotion);
        tapaMotion = findViewById(R.id.tapaMotion);
        tapaMotion.setOnClickListener(v -> cerrarSideSheet());

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening expands the sheet, moves the motion layout to its end state, stops
                // clicks on the content behind it and shows the outline and the cover;
                // cerrarSideSheet undoes each of these steps.
                sideSheetBehavior.expand();
                motionLayout.transitionToEnd();
                motionLayout.setClickable(false);
                contornoMotion.setVisibility(View.VISIBLE);
                tapaMotion.setVisibility(View.VISIBLE);
            }
        });

        // The same local variable is reused for each button found inside the sheet container.
        boton = sideSheetContainer.findViewById(R.id.btnCerrar);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cerrarSideSheet();
            }
        });

        // The apply button only closes the sheet, because each filter tap has already run its own
        // refresh and query.
        boton = sideSheetContainer.findViewById(R.id.btnFiltro);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cerrarSideSheet();
            }
        });

        boton = sideSheetContainer.findViewById(R.id.resetFiltros);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetFiltros();
            }
        });

        // Bloqueo el drag de sidesheet.
        sideSheetBehavior.setDraggable(false);
    }

    /**
     * Reverses every step of opening, so closing through the cover, the close button or the apply
     * button leaves the same state.
     */
    private void cerrarSideSheet() {
        sideSheetBehavior.hide();
        motionLayout.transitionToStart();
        motionLayout.setClickable(true);
        contornoMotion.setVisibility(View.GONE);
        tapaMotion.setVisibility(View.GONE);
    }

    /**
     * Creates the two applied-filter lists first and then one list per filter family, each bound
     * to its own included layout; the second constructor argument is the filter type name, left
     * empty for the applied lists and for categories.
     */
    private void filtrosUI() {
        filtrosPrincipales=new ArrayList<>();

        // FILTROS APLICADOS
        FiltroViewModel lista=new FiltroViewModel(cxt, "", sideSheetContainer.findViewById(R.id.incListaFiltrosAplicados), getString(R.string.txt_filtros_aplicados), CHIP_APLICADO);
        // Applied lists are never folded or hidden: gestionarAreaDesplegable and
        // comprobarPlegarDesplegar skip lists with comprobarDesplegar set to false.
        lista.comprobarDesplegar=false;
        filtrosPrincipales.add(lista);
        filtrosUI(lista);


        // FILTROS APLICADOS PRINCIPALES
        lista=new FiltroViewModel(cxt, "", findViewById(R.id.incListaFiltrosAplicadosPrincipal), getString(R.string.txt_filtros_aplicados), CHIP_APLICADO_PRINCIPAL);
        lista.comprobarDesplegar=false;
        filtrosPrincipales.add(lista);
        filtrosUI(lista);

        // CATEGORÍAS
        categoriaViewModel = new FiltroViewModel(cxt, "", sideSheetContainer.findViewById(R.id.incListaCategorias), getString(R.string.cab_categories), CHECKBOX);
        filtrosUI(categoriaViewModel);

        // TIPO PRENDA
        tipoPrendaViewModel = new FiltroViewModel(cxt, "TipoPrenda", sideSheetContainer.findViewById(R.id.incListaTipos), getString(R.string.cab_filtro_tipo_prenda), CHECKBOX);
        filtrosUI(tipoPrendaViewModel);

        // TALLAS
        tallaViewModel = new FiltroViewModel(cxt, "Talla", sideSheetContainer.findViewById(R.id.incListaTallas), getString(R.string.subcategories_category_sizes), ETIQUETA);
        filtrosUI(tallaViewModel);

        // COLORES
        colorViewModel = new FiltroViewModel(cxt, "Color", sideSheetContainer.findViewById(R.id.incListaColores), getString(R.string.subcategories_category_colours), COLORES);
        filtrosUI(colorViewModel);

        // COLORES COMBINADOS
        colorCombinadoViewModel = new FiltroViewModel(cxt, "ColorCombinado", sideSheetContainer.findViewById(R.id.incListaColoresCombinados), getString(R.string.txt_colores_combinados), COLORES);
        filtrosUI(colorCombinadoViewModel);

        // GÉNERO
        generoViewModel = new FiltroViewModel(cxt, "Genero", sideSheetContainer.findViewById(R.id.incListaGenero), getString(R.string.cab_filtro_genero), CHECKBOX);
        filtrosUI(generoViewModel);
     }


    /**
     * Sets up the header of one list view (reset button only on the sheet's applied list, then the
     * title) and hands the list itself to filtrosUILista.
     */
    private void filtrosUI(FiltroViewModel lista) {
        //UI - Solo la lista de filtros aplicados muestra el botón de reset
        View resetFiltros = lista.vista.findViewById(R.id.resetFiltros);
        if (lista.tipoLista.equals(CHIP_APLICADO)) {
            resetFiltros.setVisibility(View.VISIBLE);
        } else {
            resetFiltros.setVisibility(View.GONE);
        }

        //UI - Título del listado
        TextView titulo = lista.vista.findViewById(R.id.tituloLista);
        titulo.setText(lista.titulo);
        filtrosUILista(lista);
    }

    /**
     * Toggles a foldable list open or closed; after opening, the scroll is posted so that it runs
     * after the newly visible list has been laid out and getBottom reflects its full height.
     */
    private void gestionarAreaDesplegable(FiltroViewModel lista){
        if (lista.comprobarDesplegar) {
            if (lista.lista.getVisibility() == View.VISIBLE) {
                plegarFiltros(lista.desplegable, lista.lista);
            } else {
                NestedScrollView svVerTodos= findViewById(R.id.nestedScrollView);
                desplegarFiltros(lista.desplegable, lista.lista);
                Log.v("ROLY.Modelo","smoothScrollToPosition " + lista.vista.getBottom());

                // Se desplaza hasta el final de la lista una vez desplegada
                lista.lista.post( () -> {
                            svVerTodos.smoothScrollTo(0, lista.vista.getBottom() );
                        }
                        );
            }
        }
    }

    /**
     * Binds a FiltroViewModel to its list view: both the header area and the title toggle folding,
     * and the adapter and layout manager are chosen from tipoLista.
     */
    private void filtrosUILista(FiltroViewModel lista) {
        lista.lista = lista.vista.findViewById(R.id.lista);
        View boton = lista.vista.findViewById(R.id.areaDesplegable);
        TextView titulo = lista.vista.findViewById(R.id.tituloLista);
        lista.desplegable = lista.vista.findViewById(R.id.desplegableLista);
        // Applied lists cannot be folded, so their arrow is hidden.
        if (lista.tipoLista.contains("Chip_Aplicado")) {
            lista.desplegable.setVisibility(View.GONE);
        }
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gestionarAreaDesplegable(lista);
            }
        }
        );

        if (titulo != null) {
            titulo.setOnClickListener(view -> gestionarAreaDesplegable(lista)
            );
        }

        // A flexbox row wraps chips onto new lines; the main applied list and the colour lists
        // replace it below with a horizontal list and a five-column grid.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(cxt);
        layoutManager.setFlexDirection(FlexDirection.ROW);

        lista.lista.setLayoutManager(layoutManager);
        //UI - Gestionan el comportamiento y UI de cada uno de los item de la lista
        if (lista.tipoLista.equals(ETIQUETA)) {
            lista.filtroAdapter = new FiltroEtiquetaAdapter(lista.filtros, lista.filtrosActivos);
        } else if (lista.tipoLista.equals(CHIP_APLICADO_PRINCIPAL)) {
            LinearLayoutManager layoutManagerPrincipal = new LinearLayoutManager(cxt, RecyclerView.HORIZONTAL, false);
            lista.lista.setLayoutManager(layoutManagerPrincipal);
            lista.filtroAdapter = new FiltroAplicadoEtiquetaAdapter(lista.filtros);
        } else if (lista.tipoLista.equals(CHIP_APLICADO)) {
            lista.filtroAdapter = new FiltroAplicadoEtiquetaAdapter(lista.filtros);
        } else if (lista.tipoLista.equals(CHECKBOX)) {
            lista.filtroAdapter = new FiltroCheckboxAdapter(lista.filtros, lista.filtrosActivos);
        } else if (lista.tipoLista.equals(COLORES)) {
            GridLayoutManager layoutManagerColores = new GridLayoutManager(cxt, 5, RecyclerView.VERTICAL, false);
            lista.lista.setLayoutManager(layoutManagerColores);
            lista.filtroAdapter = new FiltroColorAdapter(lista.filtros, lista.filtrosActivos);
        }
        // Each call makes a fresh adapter over the same filtros and filtrosActivos lists, which
        // actualizarFiltros relies on when it rebuilds the category list.
        lista.lista.setAdapter(lista.filtroAdapter);
    }

    private void cargarDatosInicialesPantallaPrincipal() {
        actualizarFiltros();
    }


    /**
     * Turns the fields inherited through BaseActivity into active filters, each labelled with
     * posicionActualNavMap. Gender FORCHILDREN becomes a ParaNino filter and switches cards to
     * child photos, NOVELTY becomes a Novedad filter in the category list, and any other value
     * becomes a Genero filter with that code.
     */
    private void comprobarFiltrosHeradados() {
        Log.v("ROLY.Modelo","comprobarFiltrosHeradados  ");
        if (UtilApp.stringNoNula(generoActual)) {
            if (generoActual.equals("FORCHILDREN")) {
                Filtro filtro=new Filtro();
                filtro.codigo="FORCHILDREN";
                filtro.nombre=posicionActualNavMap;
                filtro.tipoFiltro="ParaNino";
                isForChildren = true;
                generoViewModel.filtrosActivos.add(filtro);
            } else if (generoActual.equals("NOVELTY")) {
                Filtro filtro=new Filtro();
                filtro.codigo="NOVELTY";
                filtro.nombre=posicionActualNavMap;
                filtro.tipoFiltro="Novedad";
                categoriaViewModel.filtrosActivos.add(filtro);
            } else {
                Filtro filtro=new Filtro();
                filtro.codigo=generoActual;
                filtro.nombre=posicionActualNavMap;
                filtro.tipoFiltro="Genero";
                generoViewModel.filtrosActivos.add(filtro);
            }
        }

        // The outlet filter goes into the category list with its code equal to its label.
        if (outletActual) {
            Filtro filtro=new Filtro();
            filtro.nombre=posicionActualNavMap;
            filtro.codigo=filtro.nombre;
            filtro.tipoFiltro="Outlet";
            categoriaViewModel.filtrosActivos.add(filtro);
        }

        // The search filter replaces the search list with a single chip whose code is the
        // navigation label, not the search text itself.
        if (UtilApp.stringNoNula(filtroActual)) {
            Filtro filtro=new Filtro();
            filtro.nombre=posicionActualNavMap;
            filtro.codigo=filtro.nombre;
            filtro.tipoFiltro="CadenaBusqueda";
            buscadorViewModel.filtrosActivos=new ArrayList<>();
            buscadorViewModel.filtrosActivos.add(filtro);
        }

        // The inherited colour code becomes an active Color filter.
        if (UtilApp.stringNoNula(colorActual)) {
            Filtro filtro=new Filtro();
            filtro.codigo=colorActual;
            filtro.nombre=posicionActualNavMap;
            filtro.tipoFiltro="Color";
            colorViewModel.filtrosActivos.add(filtro);
        }

    }


    /**
     * Picks the most specific inherited family filter, so garment type beats subcategory and
     * subcategory beats category. Within one type the last entry wins, because the loop
     * overwrites. Example: [Categoria A, SubCategoria B] appends B, and appendFamilia nests it
     * under its category.
     */
    private void generarFiltroCategoriaHeredado() {

        Filtro familiaEncontrada = null;

        if (filtrosCategoriaHeredados != null) {

            // Se añade el filtro heredado más específico: tipo de prenda, subcategoría o categoría
            Filtro categoria = null, subcategoria = null, tipoPrenda = null;
            for (Filtro filtro : filtrosCategoriaHeredados) {
                if (filtro.tipoFiltro.equals("Categoria")) {
                    categoria = filtro;
                    continue;
                }
                if (filtro.tipoFiltro.equals("SubCategoria")) {
                    subcategoria = filtro;
                    continue;
                }
                if (filtro.tipoFiltro.equals("TipoPrenda")) {
                    tipoPrenda = filtro;
                    continue;
                }
            }
            if (tipoPrenda != null) {
                familiaEncontrada = tipoPrenda;
            } else if (subcategoria != null) {
                familiaEncontrada = subcategoria;
            } else if (categoria != null) {
                familiaEncontrada = categoria;
            }

            if (familiaEncontrada != null) {
                appendFamilia(familiaEncontrada);
            }
        }
    }

    /**
     * Central refresh that every add and remove path ends in. It rebinds the category list, marks
     * the checked options and folds or unfolds that list, rebuilds the chips, and then builds the
     * SQL filters and starts the queries.
     */
    private void actualizarFiltros() {
        filtrosUI(categoriaViewModel);
        refrescarUI(categoriaViewModel);
        generarFiltrosEnPantalla();
        generarFiltrosSQL();
    }


    /**
     * Both SQL lists start empty on each call. The category tree comes first, then size, colour,
     * combined colour and gender. Chosen garment types reach the queries through the tree, not
     * through tipoPrendaViewModel.
     */
    private void generarFiltrosSQL() {
        filtrosSQL = new ArrayList<>();
        filtrosSQLParaTipoPrenda = new ArrayList<>();
        generarFiltrosSQLFamilia(categoriaViewModel.filtrosActivos);
        generarFiltrosSQLFamiliaParaTipoPrenda(categoriaViewModel.filtrosActivos);

        generarFiltrosSQL(tallaViewModel.filtrosActivos);
        generarFiltrosSQL(colorViewModel.filtrosActivos);
        generarFiltrosSQL(colorCombinadoViewModel.filtrosActivos);

        generarFiltrosSQL(generoViewModel.filtrosActivos);

        recuperarDatosDinamicos();
    }

    /**
     * An empty list adds nothing. Otherwise one entry is added, typed from the first active
     * filter, with whereFiltrosActivos holding all codes; for example, sizes S and M give ('S' ,
     * 'M'). The same object goes into both SQL lists.
     */
    private void generarFiltrosSQL(ArrayList<Filtro> filtrosActivos) {
        Filtro filtro = new Filtro();
        if (!filtrosActivos.isEmpty()) {
            filtro.tipoFiltro = filtrosActivos.get(0).tipoFiltro;
            filtro.whereFiltrosActivos = filtrosToString(filtrosActivos);
            filtrosSQL.add(filtro);
            filtrosSQLParaTipoPrenda.add(filtro);
        }
    }

    /**
     * Adds only the deepest chosen level of each branch. Example: category C with subcategory S
     * and garment type T adds just T, and C with nothing beneath it adds C itself.
     */
    private void generarFiltrosSQLFamilia(ArrayList<Filtro> filtrosActivos) {
        for (Filtro filtroActivo : filtrosActivos) {
            if (filtroActivo.subcategoriasActivas.size() > 0) {
                generarFiltrosSQLFamilia(filtroActivo.subcategoriasActivas);
            } else {
                filtrosSQL.add(filtroActivo);
            }
        }
    }
    /**
     * Descends only from Categoria entries, so for C > S > T this adds S and leaves T out; entries
     * without children, such as Outlet or Novedad, are added as they are.
     */
    private void generarFiltrosSQLFamiliaParaTipoPrenda(ArrayList<Filtro> filtrosActivos) {
        for (Filtro filtroActivo : filtrosActivos) {
            if (filtroActivo.tipoFiltro.equals("Categoria") && filtroActivo.subcategoriasActivas.size() > 0) {
                generarFiltrosSQLFamiliaParaTipoPrenda(filtroActivo.subcategoriasActivas);
            } else {
                filtrosSQLParaTipoPrenda.add(filtroActivo);
            }
        }
    }

    /**
     * Expects a non-empty list, since it reads the first element. Each code is quoted through
     * literalSQL and the codes are joined with " , " inside parentheses; for example, codes A and
     * B'C give ('A' , 'B''C').
     */
    private String filtrosToString(ArrayList<Filtro> filtrosActivos) {
        Log.v("ROLY.Modelo","filtrosToString codigo " + filtrosActivos.get(0).codigo);
        String resultado = "(" +
                filtrosActivos.stream().map(filtro -> literalSQL(filtro.codigo))
                        .collect(Collectors.joining(" , ")) + ")";
        Log.v("ROLY.Modelo","filtrosToString  " + resultado);
        return resultado;
    }

    /**
     * Chip order is search text, the category tree, sizes, colours, combined colours and gender;
     * garment types appear through the tree.
     */
    private void generarFiltrosEnPantalla() {
        filtrosEnPantalla = new ArrayList<>();

        filtrosEnPantalla.addAll(buscadorViewModel.filtrosActivos);

        generarFiltrosEnPantalla(categoriaViewModel.filtrosActivos);

        filtrosEnPantalla.addAll(tallaViewModel.filtrosActivos);

        filtrosEnPantalla.addAll(colorViewModel.filtrosActivos);

        filtrosEnPantalla.addAll(colorCombinadoViewModel.filtrosActivos);

        filtrosEnPantalla.addAll(generoViewModel.filtrosActivos);

        for (FiltroViewModel filtroViewModel:filtrosPrincipales
             ) {
            filtroViewModel.actualizar(filtrosEnPantalla);
        }
    }

    /**
     * Flattens three levels for each active category: the category, then all its chosen
     * subcategories, then the garment types under each of them; C > S > T gives C, S, T.
     */
    private void generarFiltrosEnPantalla(ArrayList<Filtro> filtrosActivos) {
        for (Filtro filtroActivo : filtrosActivos) {
            filtrosEnPantalla.add(filtroActivo);
            filtrosEnPantalla.addAll(filtroActivo.subcategoriasActivas);
            for (Filtro subCategoria : filtroActivo.subcategoriasActivas) {
                filtrosEnPantalla.addAll(subCategoria.subcategoriasActivas);
            }
        }
    }

    /**
     * Joins quoted IDSAP values with commas, for example 'A1','B2'; an empty list gives an empty
     * string.
     */
    private String modelosToString(List<Modelo> listaModelos) {
        return listaModelos.stream().map(m -> literalSQL(m.IDSAP)).collect(Collectors.joining(","));
    }

    /**
     * Wraps a value in single quotes and doubles any quote inside it; String.valueOf turns a null
     * value into the text null, which gives 'null'.
     */
    private static String literalSQL(String valor) {
        return "'" + String.valueOf(valor).replace("'", "''") + "'";
    }

    /**
     * Runs the main model query with all filters and the search restriction, then the separate
     * query that feeds the garment type options.
     */
    public void recuperarDatosDinamicos() {
        modeloViewModel.recuperarListadoModeloPorFiltroBuscador(this,filtrosSQL, modelosResultadosBuscador);
        recuperarModelosParaTipoPrenda();
    }

    /**
     * With no family or simple filter and no search restriction there is nothing to narrow, so
     * garment types are loaded from an empty model string and no query is made.
     */
    public void recuperarModelosParaTipoPrenda() {
        if (filtrosSQLParaTipoPrenda.isEmpty() && !UtilApp.stringNoNula(modelosResultadosBuscador)) {
            cargarTipoPrenda(new ArrayList<>());
        } else {
            modeloViewModel.recuperarListadoModeloPorFiltroBuscadorParaTipoPrenda(cxt, filtrosSQLParaTipoPrenda, modelosResultadosBuscador);
        }
    }

    public void cargarTipoPrenda(List<Modelo> filtroCombinado) {
        tipoPrendaViewModel.recuperarListadoFiltrosDinamicos(modelosToString(filtroCombinado));
    }


    /**
     * With no filter and no search restriction an empty string is passed instead of listing every
     * model; otherwise the ids of the models just shown are passed, so size, colour, combined
     * colour and gender options are reloaded for those models.
     */
    public void cargarRestoFiltrosDinamicos(List<Modelo> filtroCombinado) {
        String modelosToString = "";
        if (!filtrosSQL.isEmpty() || UtilApp.stringNoNula(modelosResultadosBuscador)) {
            modelosToString = modelosToString(filtroCombinado);
        }
        tallaViewModel.recuperarListadoFiltrosDinamicos(modelosToString);
        colorViewModel.recuperarListadoFiltrosDinamicos(modelosToString);
        colorCombinadoViewModel.recuperarListadoFiltrosDinamicos(modelosToString);
        generoViewModel.recuperarListadoFiltrosDinamicos(modelosToString);
    }


    /**
     * The adapter keeps the passed list itself, and the same models then drive the reload of the
     * other filter lists.
     */
    public void actualizarModelos(List<Modelo> modeloList) {
        modeloAdapter.actualizarModelos(modeloList);


        cargarRestoFiltrosDinamicos(modeloList);

        if (modelosOutlet.size() > 0) {
            resultadoOutlet.setVisibility(View.VISIBLE);

            TextView noLoginNoOutlet;
            noLoginNoOutlet = findViewById(R.id.noLoginNoOutlet);
            // The prompt is hidden for an identified user; otherwise it is shown and tapping it
            // calls noLoginNoOutlet.
            if (!UtilApp.usuarioNoIdentificado(cxt)) {
                noLoginNoOutlet.setVisibility(View.GONE);
            } else {
                noLoginNoOutlet.setVisibility(View.VISIBLE);
                noLoginNoOutlet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noLoginNoOutlet();
                    }
                });
            }
        }
    }


    public void refrescarUI(FiltroViewModel lista) {
        comprobarPlegarDesplegar(lista);
    }

    /**
     * For a nested subcategory list, an option is checked only when its own categoria is an active
     * category and it is among that category's chosen subcategories. The list unfolds if any
     * option matches and folds otherwise. Each option's categoria must be set, or compararFiltros
     * returns false for it.
     */
    public void comprobarPlegarDesplegarSubcategorias(FiltroViewModel lista) {
        boolean desplegar = false;
        for (Filtro filtro : lista.filtros) {
            filtro.isChecked = false;
            for (Filtro filtroActivoCategoria : categoriaViewModel.filtrosActivos) {
                if (compararFiltros(filtro.categoria, filtroActivoCategoria)) {
                    for (Filtro filtroActivoSubCategoria : filtroActivoCategoria.subcategoriasActivas) {
                        if (compararFiltros(filtro, filtroActivoSubCategoria)) {
                            desplegar = true;
                            filtro.isChecked = true;
                        }
                    }
                }
            }
        }
        if (desplegar) {
            desplegarFiltros(lista.desplegable, lista.lista);
        } else {
            plegarFiltros(lista.desplegable, lista.lista);
        }
    }


    /**
     * An option is checked when any active filter has the same type and code, and the first match
     * stops the inner search. Only foldable lists are then folded when nothing is active and
     * hidden entirely when they have no options. The adapter is notified in every case.
     */
    private void comprobarPlegarDesplegar(FiltroViewModel lista) {
        //Detección al cargar para marcar del listado los seleccionados
        for (Filtro filtro : lista.filtros) {
            filtro.isChecked = false;
            for (Filtro filtroActivo : lista.filtrosActivos) {
                if (compararFiltros(filtroActivo, filtro)) {
                    filtro.isChecked = true;
                    break;
                }
            }
        }

        //Se comprueba si se despliega la lista
        if (lista.comprobarDesplegar) {
            if (lista.filtrosActivos.isEmpty()) {
                plegarFiltros(lista.desplegable, lista.lista);
            } else {
                desplegarFiltros(lista.desplegable, lista.lista);
            }

            if (lista.filtros.isEmpty()) {
                lista.vista.setVisibility(View.GONE);
            } else {
                lista.vista.setVisibility(View.VISIBLE);
            }
        }
        lista.filtroAdapter.notifyDataSetChanged();
    }


    /**
     * Acts only when the list is hidden, so the arrow turns 180 degrees exactly once per real
     * change and stays in step with the list; plegarFiltros mirrors this for a visible list.
     */
    private void desplegarFiltros(View boton, RecyclerView lista) {
        if (lista.getVisibility() == View.GONE) {
            lista.setVisibility(View.VISIBLE);
            boton.animate().rotationBy(180).setDuration(160).start();
        }
    }

    private void plegarFiltros(View boton, RecyclerView lista) {
        if (lista.getVisibility() == View.VISIBLE) {
            lista.setVisibility(View.GONE);
            boton.animate().rotationBy(180).setDuration(160).start();
        }
    }


    /**
     * Category, subcategory and garment type filters go into the category tree through
     * appendFamilia, and the list argument is ignored for them. ParaNino and Outlet also set their
     * flags before the filter is added to the given list.
     */
    public void appendFiltros(Filtro filtro, ArrayList<Filtro> filtrosActivos) {
        switch (filtro.tipoFiltro) {
            case "Categoria":
            case "SubCategoria":
            case "TipoPrenda":
                appendFamilia(filtro);
                // appendFamilia mete los datos
                return;
            case "ParaNino":
                isForChildren = true;
                generoActual = "FORCHILDREN";
                break;
            case "Outlet":
                outletActual=true;
                break;
        }
        appendNoDuplicados(filtrosActivos, filtro);

    }

    /**
     * Builds the category tree from a filter's own links. A garment type T with categoria C and
     * subcategoria S goes into the flat garment type list, then T goes under S, S under C, and C
     * is merged into the active categories. A subcategory S with categoria C goes under C. A
     * filter without categoria is the category itself. Only the final merge, of a filter with no
     * parent, triggers the refresh.
     */
    private void appendFamilia(Filtro subFiltro) {
        Filtro filtro=null;
        if (subFiltro.categoria != null) {
            filtro = subFiltro.categoria;
            if (filtro != null) {
                Filtro categoriaActual = filtro;
                if (subFiltro.subcategoria != null) {
                    filtro = subFiltro.subcategoria;
                    appendNoDuplicados(tipoPrendaViewModel.filtrosActivos,subFiltro);
                    filtro.categoria = categoriaActual;
                    filtro.subcategoriasActivas.add(subFiltro);
                } else {
                    filtro = subFiltro;
                }
                categoriaActual.subcategoriasActivas.add(filtro);
                filtro = categoriaActual;
            }
        } else {
            // No tiene categoria, es la categoría
            filtro = subFiltro;
        }

        if (filtro!=null) {
            Log.v("ROLY.Modelo","appendNoDuplicados  " + categoriaViewModel.filtros.size());
            appendNoDuplicados(categoriaViewModel.filtrosActivos, filtro);
        }
    }

    /**
     * Two filters count as the same when type and code match. A duplicate is not added again; its
     * children are merged into the existing entry recursively, so active [C{S1}] plus C{S2}
     * becomes [C{S1, S2}]. The refresh runs only for filters without a parent, so the nested
     * merges, whose children carry a categoria from appendFamilia, do not each start a query.
     */
    public void appendNoDuplicados(ArrayList<Filtro> filtrosActivos, Filtro filtro) {
        if (filtro != null) {
            boolean encontrado = false;
            Iterator<Filtro> filtroIterator = filtrosActivos.iterator();
            while (filtroIterator.hasNext()) {
                Filtro filtroExistente = filtroIterator.next();
                if (compararFiltros(filtroExistente, filtro)) {
                    for (Filtro subCategoria : filtro.subcategoriasActivas) {
                        appendNoDuplicados(filtroExistente.subcategoriasActivas, subCategoria);
                    }
                    encontrado = true;
                    break;
                }
            }

            if (!encontrado) {
                filtrosActivos.add(filtro);
            }

            // Solo se actualiza al añadir un filtro sin categoría padre
            if (filtro.categoria == null) {
                actualizarFiltros();
            }
        }
    }

    private void resetFiltros() {

        // Every active list is cleared before a single refresh, so no intermediate query runs.
        // The active categories keep their chosen subcategories and garment types on themselves,
        // so those are cleared too, or they would come back with the category.
        for (Filtro categoria : categoriaViewModel.filtrosActivos) {
            for (Filtro subCategoria : categoria.subcategoriasActivas) {
                subCategoria.subcategoriasActivas.clear();
            }
            categoria.subcategoriasActivas.clear();
        }
        categoriaViewModel.filtrosActivos.clear();
        tipoPrendaViewModel.filtrosActivos.clear();
        tallaViewModel.filtrosActivos.clear();
        colorViewModel.filtrosActivos.clear();
        colorCombinadoViewModel.filtrosActivos.clear();
        generoViewModel.filtrosActivos.clear();

        buscadorViewModel.filtrosActivos.clear();
        // Dropping the search results and setting modelosResultadosBuscador to an empty string
        // lifts the search restriction from the queries that follow.
        resultadosBuscador = null;

        outletActual = false;
        isForChildren = false;
        colorActual = "";
        generoActual = "";

        modelosResultadosBuscador = "";

        //Finalmente actualizo todos los filtros al mismo tiempo.
        actualizarFiltros();


    }

    /**
     * Routes a removal by filter type. Each branch ends in a refresh through its helper, and
     * several branches also clear the inherited field that created the filter. Colour and combined
     * colour both clear colorActual, which sends cards back to adult or child photos.
     */
    public void eliminarFiltros(Filtro filtro) {
        switch (filtro.tipoFiltro) {
            case "Categoria":
                eliminarFiltrosCategoria(filtro, categoriaViewModel.filtrosActivos, true);
                break;
            case "SubCategoria":
                eliminarFiltrosSubcategoria(filtro, categoriaViewModel.filtrosActivos, true);
                break;
            case "TipoPrenda":
                eliminarFiltrosTipoPrenda(filtro);
                break;
            case "Talla":
                eliminarFiltros(filtro, tallaViewModel.filtrosActivos);
                break;
            case "Color":
                eliminarFiltros(filtro, colorViewModel.filtrosActivos);
                colorActual = "";
                break;
            case "ColorCombinado":
                eliminarFiltros(filtro, colorCombinadoViewModel.filtrosActivos);
                colorActual = "";
                break;
            case "Genero":
                eliminarFiltros(filtro, generoViewModel.filtrosActivos);
                generoActual = "";
                break;
            case "CadenaBusqueda":
                resultadosBuscador = null;
                modelosResultadosBuscador = "";
                eliminarFiltros(filtro, buscadorViewModel.filtrosActivos);
                break;
            case "Outlet":
                outletActual = false;
                eliminarFiltros(filtro, categoriaViewModel.filtrosActivos);
                break;
            case "Novedad":
                eliminarFiltros(filtro, categoriaViewModel.filtrosActivos);
                generoActual = "";
                break;
            case "ParaNino":
                eliminarFiltros(filtro, generoViewModel.filtrosActivos);
                isForChildren = false;
                generoActual = "";
                break;
        }
    }

    /**
     * Removes every chosen subcategory of the matching category with refresh turned off, then the
     * category itself, so at most one refresh runs at the end; the break ends the loop right after
     * the removal.
     */
    public void eliminarFiltrosCategoria(Filtro filtro, ArrayList<Filtro> filtrosActivos, boolean volverAGenerarFiltros) {
        //Recorro la lista de categorías
        for (Filtro categoria : filtrosActivos) {
            if (compararFiltros(categoria, filtro)) {
                //Al haber encontrado la categoría seleccionada, se recorren todas las subcategorias y se manda a eliminar cada una de ellas
                // A copy is walked, since each removal takes the subcategory out of this list.
                for (Filtro subCategoria : new ArrayList<>(categoria.subcategoriasActivas)) {
                    eliminarFiltrosSubcategoria(subCategoria, filtrosActivos, false);
                }

                //Se elimina la categoría seleccionada
                filtrosActivos.remove(categoria);
                break;
            }
        }

        //Se pintan de nuevo los filtros en pantalla
        if (volverAGenerarFiltros) {
            actualizarFiltros();
        }
    }

    /**
     * The subcategory is found under the active category that matches its own categoria link; when
     * nothing matches, only the garment type cleanup takes effect.
     */
    public void eliminarFiltrosSubcategoria(Filtro subCategoria, ArrayList<Filtro> listaCategorias, boolean volverAGenerarFiltros) {

        // The garment types tied to this subcategory are dropped first, from the flat list and
        // from the subcategory itself, so they do not linger after their parent is removed.
        eliminarFiltrosTipoPorSubcategoria(subCategoria);
        subCategoria.subcategoriasActivas.clear();

        //Recorro la lista de categorías
        for (Filtro categoria : listaCategorias) {
            //Al haber encontrado la categoria principal o categoria padre, se busca en sus subcategorias la subcategoria seleccionada
            if (compararFiltros(categoria, subCategoria.categoria)) {
                //Se elimina
                categoria.subcategoriasActivas.removeIf(filtro -> compararFiltros(filtro, subCategoria));
                break;
            }
        }

        //Se pintan de nuevo los filtros en pantalla
        if (volverAGenerarFiltros) {
            actualizarFiltros();
        }

    }

    /**
     * Garment types whose subcategoria link is null never match, since compararFiltros returns
     * false for a null first argument.
     */
    public void eliminarFiltrosTipoPorSubcategoria(Filtro filtro) {

        //Se elimina el tipo de prenda perteneciente a la subcategoria seleccionada
        // A copy is walked, so that every garment type of the subcategory is dropped.
        for (Filtro tipoPrenda:new ArrayList<>(tipoPrendaViewModel.filtrosActivos)
             ) {
            if (compararFiltros(tipoPrenda.subcategoria, filtro)) {
                tipoPrendaViewModel.filtrosActivos.remove(tipoPrenda);
            }
        }
    }

    /**
     * Follows the filter's categoria and subcategoria links down the active tree and removes the
     * garment type from its subcategory's children. Each loop breaks right after a match, so no
     * iterator moves on after a removal. It then removes the type from the flat list, and that
     * step also runs the refresh.
     */
    private void eliminarFiltrosTipoPrenda(Filtro filtro){
        for (Filtro categoria : categoriaViewModel.filtrosActivos) {
            if (compararFiltros(filtro.categoria, categoria)) {
                for (Filtro subCategoria : categoria.subcategoriasActivas) {
                    if (compararFiltros(filtro.subcategoria, subCategoria)) {
                        for (Filtro tipoPrenda : subCategoria.subcategoriasActivas) {
                            if (compararFiltros(filtro, tipoPrenda)) {
                                subCategoria.subcategoriasActivas.remove(tipoPrenda);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        eliminarFiltros(filtro, tipoPrendaViewModel.filtrosActivos);
    }

    /**
     * Removes only the first match, then breaks at once; the refresh runs even when nothing
     * matched.
     */
    public void eliminarFiltros(Filtro filtro, ArrayList<Filtro> filtrosActivos) {
        for (Filtro uno:filtrosActivos
             ) {
            if (compararFiltros(uno, filtro)) {
                filtrosActivos.remove(uno);
                break;
            }


        }

        actualizarFiltros();
    }


    /**
     * Filters are identified by type and code, not by name, so type Talla with code M matches any
     * other Talla M; a null first argument gives false, while the second must not be null.
     */
    private boolean compararFiltros(Filtro filtro, Filtro filtro1) {
        if (filtro != null && filtro.tipoFiltro.equals(filtro1.tipoFiltro) && filtro.codigo.equals(filtro1.codigo)) {
            return true;
        }
        return false;
    }


    /**
     * Passes the model id, the current gender and colour, and the outlet flag to the detail
     * screen; c_coleccion is Outlet for outlet models and null otherwise.
     */
    private void navegarDetalleModelo(Modelo modeloSeleccionado, View v) {

        Bundle bundleSalidaActivity = super.generarDatosBundleActivityTraspaso();
        bundleSalidaActivity.putString("c_modelo", modeloSeleccionado.IDSAP);

        bundleSalidaActivity.putString("c_genero", generoActual);
        bundleSalidaActivity.putString("c_color", colorActual);
        bundleSalidaActivity.putBoolean("c_outlet", modeloSeleccionado.isOutlet);

        if (modeloSeleccionado.isOutlet)
            bundleSalidaActivity.putString("c_coleccion", "Outlet");
        else
            bundleSalidaActivity.putString("c_coleccion", null);

        // Generamos el bundle completo y exacto para el activity de salida.
        bundleSalidaActivity = generarDatosBundle(ModeloDetalleActivity.class, bundleSalidaActivity);

        Intent intent = new Intent(getApplicationContext(), ModeloDetalleActivity.class);
        // Bundle se usará en el OnCreate del activity cargado en memoria.
        intent.putExtra("intentcom", bundleSalidaActivity);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }


    /**
     * Holds the list reference it is given; actualizarModelos swaps in a new list and redraws
     * everything.
     */
    class ModeloAdapter extends RecyclerView.Adapter<ModeloAdapter.ModeloCardViewHolder> {
        private List<Modelo> modeloList;

        public ModeloAdapter(List<Modelo> modeloList) {
            this.modeloList = modeloList;
        }

        @Override
        public ModeloCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_modelo_nuevo, parent, false);
            return new ModeloCardViewHolder(itemView);
        }


        public void actualizarModelos(List<Modelo> modeloList) {
            this.modeloList = modeloList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ModeloCardViewHolder holder, int position) {

            final int pos = holder.pos = holder.getAdapterPosition();

            final Modelo dto = modeloList.get(pos);

            holder.texto.setText(dto.name);
            holder.codigo.setText(dto.code);

            // Adult photo by default and the child photo when isForChildren is set and one exists;
            // in an outlet or colour context the product photo overrides both, and outlet models
            // get the outlet badge.
            String urlFoto = dto.URL_adult;
            if (isForChildren && dto.URL_child != null) {
                urlFoto = dto.URL_child;
            }

            holder.ivOutlet.setVisibility(View.GONE);
            if (outletActual || UtilApp.stringNoNula(colorActual)) {
                urlFoto = dto.URL_product;
                if (dto.isOutlet) {
                    holder.ivOutlet.setVisibility(View.VISIBLE);
                }
            }
            CustomGlide.mostrarImagen(getApplicationContext(), urlFoto, holder.ivIcon, holder.pBar);

            if (dto.isnovelty) {
                holder.novelty.setVisibility(View.VISIBLE);
            } else {
                holder.novelty.setVisibility(View.GONE);
            }

            // Se limitará a 12 colores por modelo.
            ColorCardAdapter colorAdapter = new ColorCardAdapter(dto.colores);
            holder.recyclerView.setAdapter(colorAdapter);

            int numeroColumnasPlegadas=12;
            if (dto.colores.size() > numeroColumnasPlegadas) {
                holder.masColores.setVisibility(View.VISIBLE);
                int restantes=dto.colores.size()-(numeroColumnasPlegadas-1);
                holder.masColores.setText("+" + restantes);
                numeroColumnasPlegadas-=1;
            }

            GridLayoutManager layoutManager = new GridLayoutManager(cxt, numeroColumnasPlegadas, LinearLayoutManager.VERTICAL, false);
            holder.recyclerView.setLayoutManager(layoutManager);

            // Si el modelo es UNISEX se visualizará el logo.
            if (dto.gender.equals("UN"))
                holder.ivUnisex.setVisibility(View.VISIBLE);
            else
                holder.ivUnisex.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navegamos hacia detalle modelo.
                    navegarDetalleModelo(dto, v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modeloList.size();
        }

        class ModeloCardViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView texto;
            TextView codigo, novelty;
            ImageView ivIcon, ivUnisex,ivOutlet;
            RecyclerView recyclerView;
            TextView masColores;
            ProgressBar pBar;
            int pos;

            public ModeloCardViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                texto = itemView.findViewById(R.id.ilTexto);
                codigo = itemView.findViewById(R.id.ilCodigo);
                ivIcon = itemView.findViewById(R.id.ivIcon);
                ivOutlet = itemView.findViewById(R.id.ivOutlet);
                ivUnisex = itemView.findViewById(R.id.ivUnisex);
                pBar = itemView.findViewById(R.id.pbLoading);
                recyclerView = itemView.findViewById(R.id.color_listaPlegada);
                masColores = itemView.findViewById(R.id.ilTextoMasColores);

                novelty = itemView.findViewById(R.id.novelty);
            }
        }
    }

    /**
     * Size options as checkable chips. The listener reads the chip's state after the tap has
     * toggled it: unchecked removes the filter and checked adds it to this list.
     */
    class FiltroEtiquetaAdapter extends RecyclerView.Adapter<FiltroEtiquetaAdapter.FiltroEtiquetaViewHolder> {
        private List<Filtro> filtros;
        private ArrayList<Filtro> filtrosActivos;

        public FiltroEtiquetaAdapter(List<Filtro> filtros, ArrayList<Filtro> filtrosActivos) {
            this.filtros = filtros;
            this.filtrosActivos = filtrosActivos;
        }

        @Override
        public FiltroEtiquetaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_filtros_etiqueta, parent, false);
            return new FiltroEtiquetaViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FiltroEtiquetaViewHolder holder, int position) {

            final int pos = holder.pos = holder.getAdapterPosition();

            final Filtro dto = filtros.get(pos);

            // The label is the option name followed by its model count in grey.
            holder.chip.setText(UtilApp.textoMultiformato(cxt, dto.nombre, " (" + dto.contador + ")", R.color.textColorGrey));
            holder.chip.setChecked(dto.isChecked);
            holder.chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.chip.isChecked()) {
                        eliminarFiltros(dto);
                    } else {
                        appendFiltros(dto, filtrosActivos);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return filtros.size();
        }


        class FiltroEtiquetaViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public Chip chip;
            public int pos;

            public FiltroEtiquetaViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                chip = itemView.findViewById(R.id.chip);
            }
        }
    }


    /**
     * Applied-filter chips; tapping one removes that filter through the same path as unticking it
     * in its own list.
     */
    class FiltroAplicadoEtiquetaAdapter extends RecyclerView.Adapter<FiltroAplicadoEtiquetaAdapter.FiltroAplicadoEtiquetaViewHolder> {
        private List<Filtro> filtros;

        public FiltroAplicadoEtiquetaAdapter(List<Filtro> filtros) {
            this.filtros = filtros;
        }

        @Override
        public FiltroAplicadoEtiquetaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_filtros_aplicados_etiqueta, parent, false);
            return new FiltroAplicadoEtiquetaViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FiltroAplicadoEtiquetaViewHolder holder, int position) {
            final int pos = holder.pos = holder.getAdapterPosition();

            final Filtro dto = filtros.get(pos);

            holder.chip.setText(dto.nombre);
            holder.chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eliminarFiltros(dto);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filtros.size();
        }


        class FiltroAplicadoEtiquetaViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public Chip chip;
            public int pos;

            public FiltroAplicadoEtiquetaViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                chip = itemView.findViewById(R.id.chip);
            }
        }
    }


    /**
     * Checkbox rows for categories, garment types and gender. A category row also binds a nested
     * list of its subcategories, and those chips add and remove through the same appendFiltros and
     * eliminarFiltros paths.
     */
    class FiltroCheckboxAdapter extends RecyclerView.Adapter<FiltroCheckboxAdapter.FiltroCheckboxViewHolder> {
        private ArrayList<Filtro> filtros;
        private ArrayList<Filtro> filtrosActivos;

        public FiltroCheckboxAdapter(ArrayList<Filtro> filtros, ArrayList<Filtro> filtrosActivos) {
            this.filtros = filtros;
            this.filtrosActivos = filtrosActivos;
        }

        @Override
        public FiltroCheckboxAdapter.FiltroCheckboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_filtros_checkbox, parent, false);
            return new FiltroCheckboxAdapter.FiltroCheckboxViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FiltroCheckboxAdapter.FiltroCheckboxViewHolder holder, int position) {

            final int pos = holder.pos = holder.getAdapterPosition();

            final Filtro dto = filtros.get(pos);


            // The nested list appears only for categories with more than one subcategory, and each
            // bind builds a fresh view model and adapter for it.
            if ("Categoria".equals(dto.tipoFiltro) && dto.subcategorias.size() > 1) {
                holder.desplegable.setVisibility(View.VISIBLE);
                Log.v("ROLY.Modelo","newFiltroViewModel  " + dto.nombre + dto.subcategoriasActivas.size());
                // Lista anidada con las subcategorías de la categoría
                FiltroViewModel nuevaSubCategoria=new FiltroViewModel(cxt, "SubCategoria", holder.itemView, "", CHECKBOX);
                nuevaSubCategoria.filtros.addAll(dto.subcategorias);
                nuevaSubCategoria.lista=holder.subLista;
                filtrosUILista(nuevaSubCategoria);
                comprobarPlegarDesplegarSubcategorias(nuevaSubCategoria);
            } else {
                holder.desplegable.setVisibility(View.GONE);
            }

            holder.chip.setText(UtilApp.textoMultiformato(cxt, dto.nombre, " (" + dto.contador + ")", R.color.textColorGrey));
            holder.chip.setChecked(dto.isChecked);
            holder.chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Se muestra el fondo mientras se aplica el filtro
                    fondo.setVisibility(View.VISIBLE);
                    new Handler(Looper.getMainLooper()).post(() ->
                    {
                        if (!holder.chip.isChecked()) {
                            eliminarFiltros(dto);
                        } else {
                            appendFiltros(dto, filtrosActivos);
                        }
                        fondo.setVisibility(View.GONE);
                    });
                }

            });
        }

        @Override
        public int getItemCount() {
            return filtros.size();
        }


        class FiltroCheckboxViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public RecyclerView subLista;
            public Chip chip;
            public View desplegable;
            public TextView texto;
            public int pos;

            public FiltroCheckboxViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                texto = itemView.findViewById(R.id.ilTexto);
                desplegable = itemView.findViewById(R.id.desplegableLista);
                subLista = itemView.findViewById(R.id.lista);
                chip = itemView.findViewById(R.id.chip);
            }
        }
    }

    /**
     * Colour options drawn as swatches with their colour code and count. The check mark's
     * visibility, not isChecked, decides whether a tap adds or removes, and choosing a colour also
     * sets colorActual, which switches cards to product photos.
     */
    class FiltroColorAdapter extends RecyclerView.Adapter<FiltroColorAdapter.ColorCardViewHolder> {
        private List<Filtro> colorList;
        private ArrayList<Filtro> filtrosActivos;

        public FiltroColorAdapter(List<Filtro> colorList, ArrayList<Filtro> filtrosActivos) {
            this.colorList = colorList;
            this.filtrosActivos = filtrosActivos;
        }

        @Override
        public ColorCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_filtros_color, parent, false);
            return new ColorCardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ColorCardViewHolder holder, int position) {
            int pos = holder.getAdapterPosition();
            holder.circulo.setVisibility(View.GONE);
            holder.franja2.setVisibility(View.GONE);
            holder.franja3.setVisibility(View.GONE);
            // Every bind first hides the swatch and the extra stripes, so a recycled row only
            // shows what the current option sets.
            if (colorList != null && pos < colorList.size()) {
                holder.pos = pos;
                Foto sel = colorList.get(pos).foto;

                final Filtro dto = colorList.get(pos);

                holder.circulo.setVisibility(View.VISIBLE);

                holder.texto.setText(UtilApp.textoMultiformato(cxt, dto.codigo, " (" + dto.contador + ")", R.color.textColorGrey));
                if (dto.isChecked) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                holder.circulo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.check.getVisibility() == View.VISIBLE) {
                            holder.check.setVisibility(View.GONE);
                            eliminarFiltros(dto);
                        } else {
                            holder.check.setVisibility(View.VISIBLE);
                            colorActual = dto.codigo;
                            appendFiltros(dto, filtrosActivos);
                        }
                    }
                });
                //La caja del color tiene hasta 3 franjas, una por cada uno de los tres primeros códigos Hex
                if (sel.hexcodes.size() > 0) {
                    try {
                        holder.franja1.setBackgroundColor(Color.parseColor(sel.hexcodes.get(0)));

                        if (sel.hexcodes.size() > 1) {
                            holder.franja2.setVisibility(View.VISIBLE);
                            holder.franja2.setBackgroundColor(Color.parseColor(sel.hexcodes.get(1)));
                        }

                        if (sel.hexcodes.size() > 2) {
                            holder.franja3.setVisibility(View.VISIBLE);
                            holder.franja3.setBackgroundColor(Color.parseColor(sel.hexcodes.get(2)));
                        }
                    } catch (Exception e) {
                        Log.v("ROLY.Modelo", "color error " + sel.code + " " + sel.hexcodes.get(0));
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return colorList.size();
        }

        class ColorCardViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public int pos;
            public CardView circulo;
            public LinearLayout franja1;
            public LinearLayout franja2;
            public LinearLayout franja3;
            public TextView texto;
            public View check;

            public ColorCardViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                circulo = itemView.findViewById(R.id.circulo);
                franja1 = itemView.findViewById(R.id.franja1);
                franja2 = itemView.findViewById(R.id.franja2);
                franja3 = itemView.findViewById(R.id.franja3);
                texto = itemView.findViewById(R.id.color);
                check = itemView.findViewById(R.id.checkedCircle);
            }
        }
    }

    /**
     * Swatches inside one model card, each painted from a photo's hex codes as up to three
     * stripes.
     */
    class ColorCardAdapter extends RecyclerView.Adapter<ColorCardAdapter.ColorCardViewHolder> {
        final private static int FADE_DURATION = 1000; // in milliseconds

        private List<Foto> colorList;

        public ColorCardAdapter(List<Foto> colorList) {
            this.colorList = colorList;
        }

        @Override
        public ColorCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itemlist_color_modelo, parent, false);
            return new ColorCardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ColorCardViewHolder holder, int position) {

            int pos = holder.getAdapterPosition();
            holder.circulo.setVisibility(View.GONE);
            holder.franja2.setVisibility(View.GONE);
            holder.franja3.setVisibility(View.GONE);
            // Draws positions 0 to 10 always and position 11 only when there are exactly 12
            // colours, which matches the column count chosen in ModeloAdapter; with 15 colours
            // positions 11 to 14 stay hidden.
            if (colorList != null && pos < colorList.size() && (pos < 11 || (pos == 11 && colorList.size() == 12))) {
                holder.pos = pos;
                Foto sel = colorList.get(pos);
                holder.circulo.setVisibility(View.VISIBLE);
                if (sel.hexcodes.size() > 0) {
                    try {
                        holder.franja1.setBackgroundColor(Color.parseColor(sel.hexcodes.get(0)));
                        // Codes are read by index; with fewer than three codes the lookup throws,
                        // and the catch leaves the stripes drawn so far.
                        if (sel.hexcodes.get(1) != null) {
                            holder.franja2.setVisibility(View.VISIBLE);
                            holder.franja2.setBackgroundColor(Color.parseColor(sel.hexcodes.get(1)));
                        }
                        if (sel.hexcodes.get(2) != null) {
                            holder.franja3.setVisibility(View.VISIBLE);
                            holder.franja3.setBackgroundColor(Color.parseColor(sel.hexcodes.get(2)));
                        }
                    } catch (Exception e) {
                        // No importa, no se puede pintar porque no se tienen los datos.
                    }
                }
            }

        }

        @Override
        public int getItemCount() {
            return colorList.size();
        }

        class ColorCardViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public int pos;
            public CardView circulo;
            public LinearLayout franja1;
            public LinearLayout franja2;
            public LinearLayout franja3;


            public ColorCardViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                circulo = itemView.findViewById(R.id.circulo);
                franja1 = itemView.findViewById(R.id.franja1);
                franja2 = itemView.findViewById(R.id.franja2);
                franja3 = itemView.findViewById(R.id.franja3);
            }
        }
    }


}
