/*
 * Builds the catalogue home screen: decides whether the local catalogue must be reloaded, then
 * fills a horizontal strip of featured categories, a mixed-width category grid, a four-column
 * gender grid, an outlet banner and a search bar. The category strip and the grid are built from
 * one shared category list. The strip must be set up first, because it fills that list and the
 * grid adapter keeps the same list object. Each card's click sends a Bundle of filter keys to
 * ModeloActivity, or to the category screen when the category has children. Search and
 * catalogue-loading overlays come from the base activity; this class only hides and re-shows its
 * own search bar around them.
 */
package eu.telnolio.mcommerce.app;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.imageview.ShapeableImageView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.data.dto.Categoria;
import eu.telnolio.mcommerce.data.dto.Color;
import eu.telnolio.mcommerce.data.dto.Genero;
import eu.telnolio.mcommerce.data.dto.Tipo;
import eu.telnolio.mcommerce.util.AccessibilityHelper;
import eu.telnolio.mcommerce.util.CustomGlide;
import eu.telnolio.mcommerce.util.ImageRequester;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen activity; the inner adapters read its fields (cxt, singleColumn, outletActual, the
 * mostarTodos flags) directly rather than receiving them as arguments.
 */
public class StartScreenActivity extends BaseActivity {
    /**
     * Set in onCreate before comprobarCatalogo runs, because every database and image call reached
     * from there uses it.
     */
    private Context cxt;
    /**
     * Starts as an empty list so the grid's span lookup has something to read before
     * cargarElementosTipoEspeciales replaces it.
     */
    private List<Categoria> categorias = new ArrayList<>();
    private AutoCompleteTextView filtroText;
    private View buscador;
    private RelativeLayout tvBusqueda, busqueda;
    private RelativeLayout rlPrincipal;
    /**
     * Read by TipoCardAdapter to decide whether rows past index 14 are shown.
     */
    private boolean mostarTodosTipos = false;
    private boolean mostarTodosColores = false;
    /**
     * Reset to 0 whenever the home elements are (re)built; estaCargado sets it to 2 before hiding
     * the catalogue-loading overlay.
     */
    public int contadorImagenesInicio = 0;
    /**
     * When true, every category card takes the full width of the two-column grid and uses view
     * type 0.
     */
    private boolean singleColumn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startscreen);
        // Pads the header by the status bar height on top and the system bar height at the bottom,
        // so header content clears both bars. The insets are returned unconsumed so that child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.incCabecera), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets insetsG = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(v.getPaddingLeft(), insets.top, v.getPaddingRight(), insetsG.bottom);
            return windowInsets;
        });
        onCreateBaseActivity(savedInstanceState);
        // Assigned after the base setup but before comprobarCatalogo, which needs it for its
        // database checks.
        cxt = this;
        // Computed before the grid is built, since both the span lookup and getItemViewType branch
        // on it first.
        singleColumn = AccessibilityHelper.shouldUseSingleColumn(getResources().getConfiguration(), getResources().getDisplayMetrics());
        Log.d("AccessibilityHelper", "singleColumn= " + singleColumn);

        Log.v("ROLY.StartScreen", "onCreate");

        comprobarCatalogo();

        // Reset after the catalogue check, so this screen starts with no inherited category
        // filters.
        filtrosCategoriaHeredados = new ArrayList<>();
    }

    /**
     * Chooses between reloading the catalogue and drawing the screen from what is stored. An
     * old-format catalogue is deleted first and then reloaded. A missing catalogue, a due update,
     * or an exceeded time limit since the last update also triggers a reload. Only when none of
     * these hold are the elements built straight away.
     */
    private void comprobarCatalogo() {

        Log.v("ROLY.StartScreen", "comprobarCatalogo");

        if (AccesoDB.existeEstructuraCatalogoAntigua(cxt)) {
            AccesoDB.borrarEstructuraCatalogoAntigua(cxt);
            cargarCatalogo();

        } else if (!AccesoDB.existeCatalogo(getApplication())
                || UtilApp.tocaActualizar(cxt) || UtilApp.superadoLimiteUltimaActualizacion(cxt)) {
            cargarCatalogo();
        } else {
            cargarElementos();
        }
    }

    /**
     * Because the counter is set to 2 right before it is tested, the catalogue-loading overlay is
     * hidden every time this is called.
     */
    public void estaCargado() {
        contadorImagenesInicio = 2;
        Log.v("ROLY.finished", "contadorImagenesInicio " + contadorImagenesInicio);
        if (contadorImagenesInicio == 2) {
            esconderCargaCatalogo();
        }
    }


    /**
     * Builds every home section in a fixed order. The featured strip must come before the category
     * grid because it loads the categories list the grid reads. The search bar is shown only at
     * the end, once the sections exist.
     */
    public void cargarElementos() {
        Log.v("ROLY.StartScreen", "cargarElementos");
        contadorImagenesInicio = 0;
        cargarElementosTipoEspeciales();

        cargarElementosCategoria();
        // Both operands are literals that match ignoring case, so the gender section is always
        // loaded.
        if ("roly".equalsIgnoreCase("ROLY")) {
            cargarElementosGenero();
        }

        cargarOutlet();

        // Tablets and phones use different search bar includes. Only the phone version wires its
        // inner bar to open the search.
        if (isTablet(cxt)) {
            buscador = findViewById(R.id.incBuscadorTablet);
        } else {
            buscador = findViewById(R.id.incBuscador);
            buscador.findViewById(R.id.autoProdBusquedaDialog_barra).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activarBuscador();
                }
            });

        }
        // Clicking either the container or the phone's inner bar hides this bar and opens the
        // shared search overlay.
        buscador.setVisibility(View.VISIBLE);
        buscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activarBuscador();
            }
        });
    }

    /**
     * Replaces the shared categories field with a fresh database list and shows it as a horizontal
     * strip. The grid built next reuses the same list.
     */
    private void cargarElementosTipoEspeciales() {
        categorias = recuperarListaCategorias();
        RecyclerView rv = this.findViewById(R.id.tiposEspeciales_lista);
        rv.setLayoutManager(new LinearLayoutManager(this.cxt, LinearLayoutManager.HORIZONTAL, false));
        TipoEspecialCardAdapter tipoEspecialCardAdapter = new TipoEspecialCardAdapter(categorias);
        rv.setAdapter(tipoEspecialCardAdapter);
    }

    private void cargarElementosCategoria() {
        RecyclerView rv = this.findViewById(R.id.coleccion_recycler_view);
        // Two-column grid. Each category takes either one column (half width) or both columns
        // (full row), following the same three-item pattern as
        // CategoriaCardAdapter.getItemViewType.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.cxt, 2, GridLayoutManager.VERTICAL, false);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (singleColumn){
                    return 2;
                }
                // Every third item (positions 2, 5, 8…) fills a row. Example with 5 items: 0 and 1
                // share a row, 2 is full, 3 and 4 share a row.
                if ((position % 3) == 2) {
                    Log.v("ROLY", "setSpanSizeLookup categoria 1 imagen " + categorias.get(position).name + " position " + position);
                    return 2;
                } else if (position == categorias.size() - 1 && (position % 3) == 0) {
                    Log.v("ROLY", "setSpanSizeLookup categoria 1 la ultima " + categorias.get(position).name + " position " + position);
                    return 2;
                } else {
                    Log.v("ROLY", "setSpanSizeLookup categoria 2 imagenes " + categorias.get(position).name + " position " + position);
                    return 1;
                }
            }
        });
        rv.setLayoutManager(gridLayoutManager);

        CategoriaCardAdapter categoriaCardAdapter = new CategoriaCardAdapter(categorias);
        rv.setAdapter(categoriaCardAdapter);
    }

    /**
     * Shows the gender list, loaded with the flag true, in a four-column grid where every item
     * spans one column.
     */
    private void cargarElementosGenero() {
        List<Genero> generos = recuperarListaGeneros(true);
        RecyclerView rv = this.findViewById(R.id.genero_lista);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.cxt, 4, GridLayoutManager.VERTICAL, false);
        rv.setLayoutManager(gridLayoutManager);
        GeneroCardAdapter generoCardAdapter = new GeneroCardAdapter(generos);
        rv.setAdapter(generoCardAdapter);


    }

    /**
     * Anonymous users never see the outlet banner. For everyone else it opens ModeloActivity with
     * the outlet flag set and the navigation titles for the outlet collection.
     */
    private void cargarOutlet() {
        ImageView ivOutlet = findViewById(R.id.ivOutlet);

        if (UtilApp.usuarioNoIdentificado(this.cxt)) {
            ivOutlet.setVisibility(View.GONE);
        } else {
            ivOutlet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundlePorDefecto = generarDatosBundleActivityTraspaso();

                    bundlePorDefecto.putBoolean("c_outlet", true);
                    bundlePorDefecto.putString("posicionActualNavMap", getString(R.string.cab_coleccion_outlet));
                    bundlePorDefecto.putString("tituloNavMap", getString(R.string.cab_categories));

                    navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundlePorDefecto));
                }
            });
        }
    }

    /**
     * Click callback that takes a View argument and ignores it, delegating to the no-argument
     * version.
     */
    public void activarBuscador(View view) {
        activarBuscador();
    }

    /**
     * Hides the local search bar before the shared search overlay is loaded, so the two are never
     * visible together; esconderCargaBuscador brings it back.
     */
    public void activarBuscador() {
        if (buscador != null) {
            buscador.setVisibility(View.GONE);
        }
        cargarBuscadorOmnipresente();
    }

    /**
     * Runs when the search overlay is dismissed. It re-shows the search bar with a 450 ms fade
     * from transparent. Clearing the listener stops any listener left on this view's reused
     * animator from firing again.
     */
    @Override
    public void esconderCargaBuscador() {
        super.esconderCargaBuscador();
        if (buscador != null) {
            buscador.setVisibility(View.VISIBLE);
            buscador.setAlpha(0.0f);
            buscador.animate()
                    .alpha(1.0f)
                    .setDuration(450)
                    .setListener(null);
        }
    }

    /**
     * Opens the model list filtered by family code, with the type description as the current
     * navigation position.
     */
    private void navegarModelo(Tipo tipo) {
        Bundle bundlePorDefecto = super.generarDatosBundleActivityTraspaso();
        bundlePorDefecto.putString("c_familia", tipo.code);
        bundlePorDefecto.putString("posicionActualNavMap", tipo.description);
        bundlePorDefecto.putString("tituloNavMap", getString(R.string.cab_familia));
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundlePorDefecto));
    }

    /**
     * Opens the model list filtered by gender code, with the gender section title.
     */
    private void navegarModelo(Genero genero) {
        Bundle bundlePorDefecto = super.generarDatosBundleActivityTraspaso();
        bundlePorDefecto.putString("c_genero", genero.code);
        bundlePorDefecto.putString("posicionActualNavMap", genero.description);
        bundlePorDefecto.putString("tituloNavMap", getString(R.string.home_section_gender));
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundlePorDefecto));
    }

    /**
     * Opens the model list filtered by colour code. The navigation position shows the colour
     * description followed by its code, separated by a space.
     */
    private void navegarModelo(Color color) {
        Bundle bundlePorDefecto = super.generarDatosBundleActivityTraspaso();
        bundlePorDefecto.putString("c_color", color.getCode());
        bundlePorDefecto.putString("tituloNavMap", getString(R.string.subcategories_category_colours));
        bundlePorDefecto.putString("posicionActualNavMap", color.getDescription() + " " + color.getCode());
        navegarNuevaPantalla(generarDatosBundle(ModeloActivity.class, bundlePorDefecto));
    }

    /**
     * Loads the categories under the parent model currently held by the base activity.
     */
    private List<Categoria> recuperarListaCategorias() {
        return AccesoDB.recuperarListaCategoria(this, modeloPadreActual, true);
    }


    /**
     * Adapter for the horizontal featured-category strip. It holds a reference to the activity's
     * shared list, not a copy.
     */
    class TipoEspecialCardAdapter extends RecyclerView.Adapter<TipoEspecialCardAdapter.TipoEspecialCardViewHolder> {
        private List<Categoria> categoriaList;

        // Glide Variables
        private ImageRequester imageRequester;

        public TipoEspecialCardAdapter(List<Categoria> lista) {
            categoriaList = lista;
            imageRequester = ImageRequester.getInstance(cxt);

        }

        @NonNull
        @Override
        public TipoEspecialCardAdapter.TipoEspecialCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemlist_tipos_especiales_startscreen, viewGroup, false);
            return new TipoEspecialCardAdapter.TipoEspecialCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TipoEspecialCardAdapter.TipoEspecialCardViewHolder viewHolder, int position) {
            // Uses the holder's adapter position rather than the parameter, and binds nothing when
            // that position is outside the list.
            int posicion = viewHolder.getAdapterPosition();
            if (categoriaList != null && posicion < categoriaList.size()) {
                viewHolder.pos = posicion;
                final Categoria categoria = categoriaList.get(posicion);


                viewHolder.texto.setText(categoria.name);
                // The fifth card (index 4) loads its image through the start-screen helper with
                // the activity context; every other card uses the plain loader with the
                // application context.
                if (posicion == 4) {
                    CustomGlide.mostrarImagenArranqueStartScreen(cxt, categoria.imageurl, viewHolder.ivIcon, viewHolder.pBar);
                } else {
                    CustomGlide.mostrarImagen(getApplicationContext(), categoria.imageurl, viewHolder.ivIcon, viewHolder.pBar);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(categoria.id);
                        // A category that has child categories for the current outlet mode opens
                        // the category screen. Otherwise it goes directly to its models.
                        if (UtilApp.stringNoNula(id) && !UtilApp.longEsCero(AccesoDB.tamannoListaCategoria(getApplicationContext(), id, outletActual))) {
                            navegarCategoria(categoria);
                        } else {
                            navegarModelo(categoria);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return categoriaList.size();
        }

        /**
         * Holds the card's views. pos records the position last bound to this holder.
         */
        class TipoEspecialCardViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ImageView ivIcon;
            public TextView texto;
            public ProgressBar pBar;
            public int pos;

            public TipoEspecialCardViewHolder(View view) {
                super(view);
                this.itemView = view;
                texto = view.findViewById(R.id.ilTexto);
                ivIcon = view.findViewById(R.id.circulo);
                pBar = view.findViewById(R.id.pbLoading);
            }
        }


    }


    /**
     * Adapter for the category grid. View types 0, 1 and 2 choose between three card layouts,
     * matched to the full and half widths set by the grid's span lookup.
     */
    class CategoriaCardAdapter extends RecyclerView.Adapter<CategoriaCardAdapter.CategoriaCardViewHolder> {
        private List<Categoria> categoriaList;

        // Glide Variables
        private ImageRequester imageRequester;

        public CategoriaCardAdapter(List<Categoria> lista) {
            categoriaList = lista;
            imageRequester = ImageRequester.getInstance(cxt);
        }

        @Override
        public int getItemViewType(int position) {
            // In single-column mode every card uses type 0, the layout also used for full-row
            // cards.
            if (singleColumn){
                return 0;
            }
            //el -1 es por que la lista empieza en 0
            if (position == categoriaList.size() - 1 && ((position + 1) % 3) == 1) {
                Log.v("ROLY", "getItemViewType categoria imagen grande " + categoriaList.get(position).name + " position " + position);
                return 0;
            } else {
                String nombre = categoriaList.get(position).name;
                int index = ((position + 1) % 3);
                Log.v("ROLY", "getItemViewType categoria imagen  " + nombre + " position " + position  + " " + index);
                return index;
            }
        }

        @NonNull
        @Override
        public CategoriaCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Type 0 keeps the default "first" layout; types 1 and 2 pick the second and third
            // layouts.
            int itemLayout = R.layout.itemlist_coleccion_startscreen_first;
            if (viewType == 1) {
                itemLayout = R.layout.itemlist_coleccion_startscreen_second;
            } else if (viewType == 2) {
                itemLayout = R.layout.itemlist_coleccion_startscreen_third;
            }
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(itemLayout, viewGroup, false);
            return new CategoriaCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final CategoriaCardViewHolder viewHolder, int position) {
            Log.v("ROLY.finished", "cargamos colecciones " + (categoriaList != null) + "  " + position + " " + categoriaList.size());
            int posicion = viewHolder.getAdapterPosition();
            if (categoriaList != null && posicion < categoriaList.size()) {
                final Categoria categoria = categoriaList.get(posicion);
                viewHolder.pos = posicion;

                viewHolder.texto.setText(categoria.name);
                // Only the third card (index 2) uses the start-screen image loader; the rest use
                // the standard one.
                if (posicion == 2) {
                    CustomGlide.mostrarImagenArranqueStartScreen(cxt, categoria.imageurl, viewHolder.ivIcon, viewHolder.pBar);
                } else {
                    CustomGlide.mostrarImagen(cxt, categoria.imageurl, viewHolder.ivIcon, viewHolder.pBar);
                }
                Log.v("ROLY", "Imagenes catalogo " + categoria.imageurl);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String id = String.valueOf(categoria.id);
                        // Same rule as the featured strip: a category with non-zero child
                        // categories for the current outlet mode opens the category screen, and
                        // otherwise opens its models.
                        if (UtilApp.stringNoNula(id) && !UtilApp.longEsCero(AccesoDB.tamannoListaCategoria(getApplicationContext(), id, outletActual))) {
                            navegarCategoria(categoria);
                        } else {
                            navegarModelo(categoria);
                        }
                    }
                });
                // The outlet badge follows the activity-wide outlet mode, and it is set on every
                // bind because recycled holders keep their previous visibility.
                if (outletActual) {
                    viewHolder.ivOutlet.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ivOutlet.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return categoriaList.size();
        }

        /**
         * Looks up all card views by id, including the "see more" button, which this adapter does
         * not use.
         */
        class CategoriaCardViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ImageView ivIcon;
            public TextView texto;
            public ImageView ivOutlet;
            public TextView verMas;
            public ProgressBar pBar;
            public int pos;

            public CategoriaCardViewHolder(View view) {
                super(view);
                this.itemView = view;
                texto = view.findViewById(R.id.ilTexto);
                ivIcon = view.findViewById(R.id.ivIcon);
                ivOutlet = view.findViewById(R.id.ivOutlet);
                pBar = view.findViewById(R.id.pbLoading);
                verMas = view.findViewById(R.id.btnVerMas);
            }
        }

    }

    /**
     * Adapter for family types. Clicking a row opens its models.
     */
    class TipoCardAdapter extends RecyclerView.Adapter<TipoCardAdapter.TipoCardViewHolder> {
        private List<Tipo> tipoList;

        public TipoCardAdapter(List<Tipo> lista) {
            tipoList = lista;
        }

        @NonNull
        @Override
        public TipoCardAdapter.TipoCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemlist_tipo_startscreen, viewGroup, false);
            return new TipoCardAdapter.TipoCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TipoCardAdapter.TipoCardViewHolder viewHolder, int position) {
            int posicion = viewHolder.getAdapterPosition();
            if (tipoList != null && posicion < tipoList.size()) {
                viewHolder.pos = posicion;
                final Tipo dato = tipoList.get(posicion);

                viewHolder.texto.setText(dato.description);

                // Turns on CHANGING animations so the row animates its own size changes when
                // visibility toggles. The row layout must carry a LayoutTransition, because the
                // returned object is used without a check.
                final LayoutTransition layoutTransition = viewHolder.relativeLayout.getLayoutTransition();
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

                // Only the first 15 types (indices 0–14) are shown until mostarTodosTipos is true.
                // Visibility is set in both branches so recycled rows are corrected.
                if (posicion > 14 && !mostarTodosTipos) {
                    viewHolder.relativeLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.relativeLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navegarModelo(dato);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return tipoList.size();
        }

        class TipoCardViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public RelativeLayout relativeLayout;
            public TextView texto;
            public int pos;

            public TipoCardViewHolder(View view) {
                super(view);
                this.itemView = view;
                texto = view.findViewById(R.id.ilTexto);
                relativeLayout = view.findViewById(R.id.rltipo);
            }
        }

    }

    /**
     * Adapter for the gender grid. Each card shows a description and an image and opens models
     * filtered by that gender.
     */
    class GeneroCardAdapter extends RecyclerView.Adapter<GeneroCardAdapter.GeneroCardViewHolder> {
        private List<Genero> generoList;

        public GeneroCardAdapter(List<Genero> lista) {
            generoList = lista;
        }

        @NonNull
        @Override
        public GeneroCardAdapter.GeneroCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemlist_genero_startscreen, viewGroup, false);
            return new GeneroCardAdapter.GeneroCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull GeneroCardAdapter.GeneroCardViewHolder viewHolder, int position) {
            int posicion = viewHolder.getAdapterPosition();
            if (generoList != null && posicion < generoList.size()) {
                viewHolder.pos = posicion;
                final Genero dato = generoList.get(posicion);

                viewHolder.texto.setText(dato.description);
                CustomGlide.mostrarImagen(cxt, dato.imageURL, viewHolder.ivIcon, viewHolder.pBar);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        navegarModelo(dato);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return generoList.size();
        }

        class GeneroCardViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ImageView ivIcon;
            public TextView texto;
            public ProgressBar pBar;
            public int pos;

            public GeneroCardViewHolder(View view) {
                super(view);
                this.itemView = view;
                texto = view.findViewById(R.id.ilTexto);
                ivIcon = view.findViewById(R.id.ivIcon);
                pBar = view.findViewById(R.id.pbLoading);
            }
        }

    }

    /**
     * Adapter for colour swatches. Each swatch is filled from its first hex code, labelled with
     * its code, and opens models filtered by that colour.
     */
    class ColorCardAdapter extends RecyclerView.Adapter<ColorCardAdapter.ColorCardViewHolder> {
        private static final int FADE_DURATION = 1000; //FADE_DURATION in milliseconds

        private List<Color> colorList;

        public ColorCardAdapter(List<Color> lista) {
            colorList = lista;
        }

        @NonNull
        @Override
        public ColorCardAdapter.ColorCardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.itemlist_color_startscreen, viewGroup, false);
            return new ColorCardAdapter.ColorCardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorCardAdapter.ColorCardViewHolder viewHolder, int position) {
            int posicion = viewHolder.getAdapterPosition();
            if (colorList != null && posicion < colorList.size()) {
                viewHolder.pos = posicion;
                final Color dato = colorList.get(posicion);
                viewHolder.texto.setText(dato.getCode());


                // Color.parseColor throws IllegalArgumentException on a malformed string, and
                // get(0) needs at least one hex code per colour.
                viewHolder.circulo.setBackgroundColor(android.graphics.Color.parseColor(dato.hexcodes.get(0)));

                // The colour with code "01" gets a 2-pixel grey outline. The outline is set only
                // for that code and never cleared here.
                if (dato.getCode().equals("01")) {
                    viewHolder.circulo.setStrokeColorResource(R.color.textColorGrey);
                    viewHolder.circulo.setStrokeWidth(2);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Counts models with this colour code and no other filter. A count of zero
                        // shows an "empty search" message instead of opening an empty list.
                        Long hijos = AccesoDB.tamannoListaModelo(cxt, null, null, dato.getCode(), null, null, null, null);
                        if (hijos != 0) {
                            navegarModelo(dato);
                        } else {
                            UtilApp.mostrarMensaje(cxt, getString(R.string.txt_modelo_busqueda_vacia));
                        }
                    }
                });
            }
        }

        private void setFadeAnimation(View view) {
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(FADE_DURATION);
            view.startAnimation(anim);
        }

        /**
         * Scales the view from zero to full size over FADE_DURATION, with the horizontal pivot at
         * the middle of the view.
         */
        private void setScaleAnimation(View view) {
            ScaleAnimation anim = new ScaleAnimation(
                    0, 1,
                    0, 1,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    -1, 0.5f
            );
            anim.setDuration(FADE_DURATION);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            return colorList.size();
        }

        /**
         * Holds the swatch views. circulo is a ShapeableImageView so that its outline can be
         * styled per colour.
         */
        class ColorCardViewHolder extends RecyclerView.ViewHolder {

            public View itemView;
            public ShapeableImageView circulo;
            public TextView texto;
            public int pos;

            public ColorCardViewHolder(View view) {
                super(view);
                this.itemView = view;
                texto = view.findViewById(R.id.ilTexto);
                circulo = view.findViewById(R.id.circulo);
            }
        }

    }

}
