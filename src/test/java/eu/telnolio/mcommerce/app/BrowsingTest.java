/*
 * Drives the catalogue under Robolectric as a user would: each test starts from the launcher
 * through start(), taps views or list rows, and takes the screen each tap opens with AppHost.next.
 * Lists fill in after queries and image loads on other threads, so the static helpers read row
 * texts and wait with AppHost.idleUntil until they match. Filter lists fold, so options and chip
 * unfold them before reading, and tap, check and chip then click the row with the matching text.
 * The models, counts and names asserted are those the shop server returns.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

/**
 * The catalogue from the start screen: categories, genders, types, colours, the model list. A tall
 * screen, so that each list shows all its rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class BrowsingTest {

    /**
     * The model screen's applied-filter list; its chips name every filter in force, including
     * those carried in from the screen that opened it.
     */
    static final int APPLIED = R.id.incListaFiltrosAplicadosPrincipal;

    /** The app's static caches outlive its test: each test starts and leaves it logged out. */
    @Before
    @After
    public void loggedOut() {
        // Running on both sides means a login left by identifiedUserHasTheOutletEntryAndFilter
        // cannot make the outlet show in another test.
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
    }

    /** From the launcher to the start screen with the catalogue, on a phone without fingerprint. */
    static StartScreenActivity start() throws Exception {
        // Shares LoginTest's launch path, so every browsing test reaches the start screen the same
        // way.
        return LoginTest.start(false);
    }

    /** Taps a side menu entry: the header's menu button, then the entry (under Products for the lists). */
    static void menu(BaseActivity screen, int entry) {
        screen.findViewById(R.id.menuCabecera).performClick();
        // Login and home sit at the menu's top level; every other entry passed here lies under the
        // folded Products entry, which has to be opened first.
        if (entry != R.id.menu_lateral_login && entry != R.id.menu_lateral_inicio) {
            screen.findViewById(R.id.menu_lateral_productos).performClick();
        }
        // Gives the menu time to unfold, so the entry is laid out before it is clicked.
        AppHost.idleFor(300);
        screen.findViewById(entry).performClick();
    }

    /** Fills in and sends the login sheet. */
    static void logIn(String user, String password) {
        // Types into the most recent dialog, so the login sheet must be the last dialog shown.
        LoginTest.type(ShadowDialog.getLatestDialog(), user, password);
    }

    static String message() {
        // Passing 0 to text reads the biometricPie view itself, the message line of the latest
        // alert.
        return text(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.biometricPie), 0);
    }

    static View item(Activity screen, int list, int position) {
        RecyclerView rows = screen.findViewById(list);
        // RecyclerView only creates children after layout and data arrive, so this waits for the
        // row; child index matches adapter position only while every row is on screen, which the
        // tall screen ensures.
        AppHost.idleUntil(() -> rows.getChildAt(position) != null);
        return rows.getChildAt(position);
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.seleccionPrincipal);
    }

    static String text(View view, int id) {
        // Id 0 reads the view itself as a TextView; any other id is looked up inside it, and a
        // view that is not a TextView fails with ClassCastException.
        return ((TextView) (id == 0 ? view : view.findViewById(id))).getText().toString();
    }

    static List<String> texts(ViewGroup list, int id) {
        // One text per laid-out child, in child order, so rows not yet created are missing from
        // the result.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i), id));
        }
        return texts;
    }

    /** Waits until the list's rows show the texts: laid out, their queries back. */
    static void shows(ViewGroup list, int id, String... expected) {
        shows(() -> texts(list, id), expected);
    }

    static void shows(Supplier<List<String>> rows, String... expected) {
        List<List<String>> seen = new ArrayList<>();
        try {
            // Each poll records the rows seen; add returns true, so the && only tests equality. On
            // timeout the catch replaces idleUntil's bare "timed out" with expected against the
            // last rows seen.
            AppHost.idleUntil(() -> seen.add(rows.get()) && seen.get(seen.size() - 1).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), seen.get(seen.size() - 1));
        }
    }

    /** The codes on the model list's cards. */
    static void models(ModeloActivity list, String... codes) {
        // ilCodigo is the card's model code, such as 6504.
        shows(list.findViewById(R.id.seleccionPrincipal), R.id.ilCodigo, codes);
    }

    /** The chips of a filter list (applied or options), unfolded as the user does. */
    static void chips(ModeloActivity list, int where, String... chips) {
        options(list.findViewById(where), R.id.chip, chips);
    }

    static void options(View group, int id, String... texts) {
        ViewGroup rows = group.findViewById(R.id.lista);
        shows(() -> {
            // The click toggles the fold, so it is made only while the list is hidden; it unfolds
            // on the first poll and again if a refresh folds it.
            if (rows.getVisibility() != View.VISIBLE) {
                group.findViewById(R.id.areaDesplegable).performClick();
            }
            return texts(rows, id);
        }, texts);
    }

    /** Taps the chip or colour with the text in a filter list. */
    static void tap(ModeloActivity list, int where, int id, String text) {
        ViewGroup rows = list.findViewById(where).findViewById(R.id.lista);
        // A missing text gives indexOf -1, getChildAt null and a NullPointerException here. For
        // colours the click goes to the circulo swatch inside the row rather than to the label.
        rows.getChildAt(texts(rows, id).indexOf(text)).findViewById(id == R.id.color ? R.id.circulo : id).performClick();
        // Lets the list's new query start before the caller checks the result.
        AppHost.idleFor(300);
    }

    static ModeloActivity tapModelsFrom(Activity screen, int position) {
        shadowOf(list(screen)).performItemClick(position);
        return AppHost.next(screen, ModeloActivity.class);
    }

    static View outletEntry(StartScreenActivity start) {
        ViewGroup section = (ViewGroup) start.findViewById(R.id.genero_lista).getParent();
        // The outlet entry is found as the sibling straight after genero_lista in the same parent;
        // the first test checks that its id is ivOutlet.
        return section.getChildAt(section.indexOfChild(start.findViewById(R.id.genero_lista)) + 1);
    }

    @Test
    public void startScreenShowsCategoriesGendersAndOpensThem() throws Exception {
        StartScreenActivity start = start();
        String[] categories = {"T-shirts and polos", "Sweatshirts", "Coats and jackets", "High visibility", "Industry and services"};
        // The same five categories fill both start-screen lists.
        shows(start.findViewById(R.id.tiposEspeciales_lista), R.id.ilTexto, categories);
        shows(start.findViewById(R.id.coleccion_recycler_view), R.id.ilTexto, categories);
        // The cards whose image load the start screen waits for: the spinner goes when the image comes.
        for (View card : new View[]{item(start, R.id.tiposEspeciales_lista, 4), item(start, R.id.coleccion_recycler_view, 2)}) {
            // Cards of one list show their image in circulo, the other list's cards in ivIcon; the
            // lookup takes whichever the card has.
            ImageView image = card.findViewById(card.findViewById(R.id.circulo) != null ? R.id.circulo : R.id.ivIcon);
            AppHost.idleUntil(() -> image.getDrawable() != null);
            assertEquals(View.GONE, card.findViewById(R.id.pbLoading).getVisibility());
        }
        shows(start.findViewById(R.id.genero_lista), R.id.ilTexto, "Men", "Women", "Unisex", "Kids");
        // Logged out, the outlet entry exists but stays hidden.
        assertEquals(R.id.ivOutlet, outletEntry(start).getId());
        assertEquals(View.GONE, outletEntry(start).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.incBuscador).getVisibility());

        // A category with subcategories opens them, one without opens its models.
        item(start, R.id.tiposEspeciales_lista, 0).performClick();
        CategoriaActivity category = AppHost.next(start, CategoriaActivity.class);
        shows(list(category), R.id.ilTextoNombre, "T-shirts", "Polo shirts");
        assertEquals("Categories", text(category.findViewById(R.id.incCabecera), R.id.navMap));
        // Back returns to start, so the next tap is made, and its screen read, from start.
        category.onBackPressed();
        item(start, R.id.coleccion_recycler_view, 4).performClick();
        ModeloActivity models = AppHost.next(start, ModeloActivity.class);
        models(models, "6506");
        // Models opened from a category carry that category as an applied chip.
        chips(models, APPLIED, "Industry and services");

        // Position 1 of the genders is Women, which lists one model.
        item(start, R.id.genero_lista, 1).performClick();
        models(AppHost.next(start, ModeloActivity.class), "6503");
    }

    @Test
    public void categoriesLeadThroughSubcategoriesToModelsAndBackDropsTheInheritedFilter() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_colecciones);
        CategoriaActivity categories = AppHost.next(start, CategoriaActivity.class);
        // Counts through the adapter, so rows off screen would count too.
        assertEquals(5, list(categories).getAdapter().getCount());
        shadowOf(list(categories)).performItemClick(0);
        CategoriaActivity tshirtsAndPolos = AppHost.next(categories, CategoriaActivity.class);
        shadowOf(list(tshirtsAndPolos)).performItemClick(0);
        // The first subcategory opens a further category screen; going back from it leaves
        // tshirtsAndPolos ready for the second tap.
        AppHost.next(tshirtsAndPolos, CategoriaActivity.class).onBackPressed();
        shadowOf(list(tshirtsAndPolos)).performItemClick(1);
        CategoriaActivity polos = AppHost.next(tshirtsAndPolos, CategoriaActivity.class);
        assertEquals("Products > Categories > T-shirts and polos", text(polos.findViewById(R.id.incCabecera), R.id.navMap));
        ModeloActivity models = tapModelsFrom(polos, 0);
        models(models, "6502", "6503");
        // Three inherited chips: category, subcategory and the garment type under it.
        chips(models, APPLIED, "T-shirts and polos", "Polo shirts", "Short-sleeve polos");

        // Removing the subcategory takes its garment type with it and widens to the category.
        tap(models, APPLIED, R.id.chip, "Polo shirts");
        // 6501 returns because only the category still applies.
        models(models, "6501", "6502", "6503");
        chips(models, APPLIED, "T-shirts and polos");
    }

    @Test
    public void gendersFromTheMenuOpenTheirModels() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_genero);
        GeneroActivity genders = AppHost.next(start, GeneroActivity.class);
        // The menu's gender screen has a fifth entry, New, besides the four on the start screen.
        shows(list(genders), R.id.ilTexto, "Men", "Women", "Unisex", "Kids", "New");
        // Position 3 is Kids, position 4 is New.
        models(tapModelsFrom(genders, 3), "6501");
        models(tapModelsFrom(genders, 4), "6504");
    }

    @Test
    public void garmentTypesFromTheMenuOpenTheirModels() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_tipo);
        TipoActivity types = AppHost.next(start, TipoActivity.class);
        shows(list(types), R.id.ilTexto, "Short-sleeve T-shirts", "Short-sleeve polos", "Hooded sweatshirts",
                "Softshell jackets", "Hi-vis vests");
        ModeloActivity models = tapModelsFrom(types, 2);
        models(models, "6504");
        // A garment type also brings its category and subcategory as chips.
        chips(models, APPLIED, "Sweatshirts", "Hoodies", "Hooded sweatshirts");
    }

    @Test
    public void aSecondGarmentTypeTakesOnlyItsOwnFilters() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_tipo);
        TipoActivity types = AppHost.next(start, TipoActivity.class);
        // Opening and leaving another type first; the second must still carry only its own three
        // inherited filters.
        tapModelsFrom(types, 2).onBackPressed();
        ModeloActivity models = tapModelsFrom(types, 0);
        models(models, "6501");
        assertEquals(3, models.getIntent().getBundleExtra(BaseActivity.INTENT_EXTRA_COM)
                .getParcelableArrayList(BaseActivity.COM_FILTROS_HEREDADOS).size());
    }

    @Test
    public void coloursFromTheMenuOpenTheirModelsOrSayNoneMatch() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_color);
        ColorActivity colours = AppHost.next(start, ColorActivity.class);
        // Eight colour codes in list order; the eighth, 75, matches no model.
        shows(colours.findViewById(R.id.seleccionPrincipal), R.id.ilTexto, "01", "02", "30", "55", "60", "221", "223", "75");
        item(colours, R.id.seleccionPrincipal, 7).performClick();
        // A colour without models shows the empty-search message and starts nothing.
        assertEquals(start.getString(R.string.txt_modelo_busqueda_vacia), message());
        assertNull(shadowOf(colours).getNextStartedActivity());
        item(colours, R.id.seleccionPrincipal, 5).performClick();
        ModeloActivity models = AppHost.next(colours, ModeloActivity.class);
        // Position 5 is 221; its chip joins the colour's description and code.
        models(models, "6506");
        chips(models, APPLIED, "Fluor yellow 221");
    }

    @Test
    public void modelCardsShowNameCodeBadgesAndColoursAndOpenTheDetail() throws Exception {
        StartScreenActivity start = start();
        item(start, R.id.genero_lista, 2).performClick();
        ModeloActivity models = AppHost.next(start, ModeloActivity.class);
        models(models, "6501", "6504", "6505", "6506");
        View tshirt = item(models, R.id.seleccionPrincipal, 0);
        View hoodie = item(models, R.id.seleccionPrincipal, 1);
        // Waits for the image before checking the spinner, which is hidden once the image arrives.
        AppHost.idleUntil(() -> ((ImageView) tshirt.findViewById(R.id.ivIcon)).getDrawable() != null);
        assertEquals("Basic T-shirt", text(tshirt, R.id.ilTexto));
        assertEquals(View.GONE, tshirt.findViewById(R.id.pbLoading).getVisibility());
        assertEquals(View.VISIBLE, tshirt.findViewById(R.id.ivUnisex).getVisibility());
        assertEquals(View.GONE, tshirt.findViewById(R.id.novelty).getVisibility());
        assertEquals(View.VISIBLE, hoodie.findViewById(R.id.novelty).getVisibility());
        assertEquals(View.GONE, hoodie.findViewById(R.id.ivOutlet).getVisibility());
        // The card's folded colour list holds three colours for 6501.
        assertEquals(3, ((RecyclerView) tshirt.findViewById(R.id.color_listaPlegada)).getAdapter().getItemCount());

        hoodie.performClick();
        ModeloDetalleActivity detail = AppHost.next(models, ModeloDetalleActivity.class);
        assertEquals("6504", detail.getIntent().getBundleExtra(BaseActivity.INTENT_EXTRA_COM).getString(BaseActivity.COM_MODELO));
    }

    @Test
    public void filterSheetNarrowsTheListWithCountsAndChipsAndResetUndoesThem() throws Exception {
        StartScreenActivity start = start();
        item(start, R.id.genero_lista, 2).performClick();
        ModeloActivity models = AppHost.next(start, ModeloActivity.class);
        models(models, "6501", "6504", "6505", "6506");
        // Opens the side sheet with the filter lists.
        models.findViewById(R.id.botonMostrarFiltro).performClick();
        // Without login there is no outlet among the categories.
        chips(models, R.id.incListaCategorias, "T-shirts and polos  (3)", "Sweatshirts  (1)", "Coats and jackets  (1)",
                "High visibility  (1)", "Industry and services  (1)", "New  (1)");
        // Unfolding the first category's row shows its subcategories with their own counts.
        options(((ViewGroup) models.findViewById(R.id.incListaCategorias).findViewById(R.id.lista)).getChildAt(0),
                R.id.chip, "T-shirts  (1)", "Polo shirts  (2)");
        chips(models, R.id.incListaGenero, "Unisex  (4)", "Kids  (1)");

        // Choosing Sweatshirts narrows to 6504, and the other lists recount over that one model.
        tap(models, R.id.incListaCategorias, R.id.chip, "Sweatshirts  (1)");
        models(models, "6504");
        chips(models, R.id.incListaFiltrosAplicados, "Sweatshirts", "Unisex");
        chips(models, R.id.incListaTipos, "Hooded sweatshirts  (1)");
        chips(models, R.id.incListaTallas, "S  (1)", "M  (1)", "L  (1)", "XL  (1)", "XXL  (1)");
        options(models.findViewById(R.id.incListaColores), R.id.color, "02  (1)", "30  (1)");
        // Removing the category chip brings back the four Unisex models, so colours are counted
        // over all four again.
        tap(models, APPLIED, R.id.chip, "Sweatshirts");
        models(models, "6501", "6504", "6505", "6506");
        chips(models, APPLIED, "Unisex");

        options(models.findViewById(R.id.incListaColores), R.id.color, "01  (1)", "02  (3)", "30  (1)", "55  (1)", "221  (1)", "223  (1)");
        tap(models, R.id.incListaColores, R.id.color, "221  (1)");
        models(models, "6506");
        // The applied chip shows the colour's description alone, unlike the colour screen's chip,
        // which adds the code.
        chips(models, R.id.incListaFiltrosAplicados, "Fluor yellow", "Unisex");

        // Reset drops the inherited Unisex filter too, so all six models show and APPLIED holds no
        // chips.
        models.findViewById(R.id.side_sheet_container).findViewById(R.id.resetFiltros).performClick();
        models(models, "6501", "6502", "6503", "6504", "6505", "6506");
        chips(models, APPLIED);
        // Combined colours have a list of their own; 0260 is listed there with one model.
        options(models.findViewById(R.id.incListaColoresCombinados), R.id.color, "0260  (1)");
    }

    /** Taps the category's chip, or its subcategory's, whose text starts with the name, unfolding the list. */
    static void check(ModeloActivity list, String category, String subcategory) {
        View row = chip(list.findViewById(R.id.incListaCategorias), category);
        (subcategory == null ? row : chip(row, subcategory)).findViewById(R.id.chip).performClick();
        AppHost.idleFor(300);
    }

    static View chip(View group, String name) {
        ViewGroup rows = group.findViewById(R.id.lista);
        View[] row = new View[1];
        AppHost.idleUntil(() -> {
            if (rows.getVisibility() != View.VISIBLE) {
                group.findViewById(R.id.areaDesplegable).performClick();
            }
            List<String> texts = texts(rows, R.id.chip);
            // startsWith lets a bare name match a chip text that carries a count; the first match
            // wins, so a name that prefixes another picks whichever row comes first.
            texts.stream().filter(t -> t.startsWith(name)).findFirst().ifPresent(t -> row[0] = rows.getChildAt(texts.indexOf(t)));
            return row[0] != null;
        });
        return row[0];
    }

    /** The Unisex models with the filter sheet open and its inherited filters reset. */
    static ModeloActivity unisexFiltersReset() throws Exception {
        StartScreenActivity start = start();
        item(start, R.id.genero_lista, 2).performClick();
        ModeloActivity models = AppHost.next(start, ModeloActivity.class);
        models.findViewById(R.id.botonMostrarFiltro).performClick();
        // Resetting straight away drops the inherited Unisex filter, so these tests start from all
        // six models.
        models.findViewById(R.id.side_sheet_container).findViewById(R.id.resetFiltros).performClick();
        return models;
    }

    @Test
    public void aCategoryUncheckedOrResetForgetsItsSubcategories() throws Exception {
        ModeloActivity models = unisexFiltersReset();
        models(models, "6501", "6502", "6503", "6504", "6505", "6506");

        // Category then subcategory narrows to the polos; unchecking the category drops both,
        // giving six again; checking it alone then gives three, so the subcategory was not kept.
        check(models, "T-shirts and polos", null);
        check(models, "T-shirts and polos", "Polo shirts");
        models(models, "6502", "6503");
        check(models, "T-shirts and polos", null);
        models(models, "6501", "6502", "6503", "6504", "6505", "6506");
        check(models, "T-shirts and polos", null);
        models(models, "6501", "6502", "6503");

        check(models, "T-shirts and polos", "Polo shirts");
        models(models, "6502", "6503");
        // Reset forgets the subcategory as well: checking the category again gives its three
        // models, not the two polos.
        models.findViewById(R.id.side_sheet_container).findViewById(R.id.resetFiltros).performClick();
        check(models, "T-shirts and polos", null);
        models(models, "6501", "6502", "6503");
    }

    @Test
    public void aSubcategoryUncheckedForgetsItsGarmentTypes() throws Exception {
        ModeloActivity models = unisexFiltersReset();
        check(models, "T-shirts and polos", null);
        check(models, "T-shirts and polos", "Polo shirts");
        // Picks the garment type listed under the checked subcategory.
        chip(models.findViewById(R.id.incListaTipos), "Short-sleeve polos").findViewById(R.id.chip).performClick();
        AppHost.idleFor(300);
        chips(models, APPLIED, "T-shirts and polos", "Polo shirts", "Short-sleeve polos");
        // Unchecking and rechecking the subcategory leaves no garment-type chip behind.
        check(models, "T-shirts and polos", "Polo shirts");
        check(models, "T-shirts and polos", "Polo shirts");
        chips(models, APPLIED, "T-shirts and polos", "Polo shirts");
    }

    @Test
    public void identifiedUserHasTheOutletEntryAndFilter() throws Exception {
        StartScreenActivity start = start();
        menu(start, R.id.menu_lateral_login);
        logIn("ana@example.com", "ana-pass-1");
        // Login completes asynchronously; waits until the app sees an identified user.
        AppHost.idleUntil(() -> !UtilApp.usuarioNoIdentificado(start));
        menu(start, R.id.menu_lateral_inicio);
        // Home from the menu opens a new start screen, which reads the login and shows the outlet
        // entry.
        StartScreenActivity home = AppHost.next(start, StartScreenActivity.class);
        AppHost.idleUntil(() -> outletEntry(home).getVisibility() == View.VISIBLE);

        outletEntry(home).performClick();
        ModeloActivity outlet = AppHost.next(home, ModeloActivity.class);
        models(outlet, "6504");
        chips(outlet, APPLIED, "Outlet");
        assertEquals(View.VISIBLE, item(outlet, R.id.seleccionPrincipal, 0).findViewById(R.id.ivOutlet).getVisibility());
        outlet.findViewById(R.id.botonMostrarFiltro).performClick();
        // Logged in, Outlet joins the categories with its own count.
        chips(outlet, R.id.incListaCategorias, "T-shirts and polos  (3)", "Sweatshirts  (1)", "Coats and jackets  (1)",
                "High visibility  (1)", "Industry and services  (1)", "New  (1)", "Outlet  (1)");
    }
}
