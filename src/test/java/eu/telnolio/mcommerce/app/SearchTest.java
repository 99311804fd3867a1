/*
 * Drives the start screen's search overlay through its widgets, from typing in the field to the
 * screens it opens. The helpers make the window visible and focused, open the search bar, type,
 * and wait until the suggestion popup has one laid-out row for each adapter entry. Each test
 * starts logged out and clears the login again afterwards. The tests cover name and code matches,
 * the Enter key, an empty result, narrowing results by the New category, and outlet rows that need
 * a login.
 */
package eu.telnolio.mcommerce.app;

import static eu.telnolio.mcommerce.app.BrowsingTest.APPLIED;
import static eu.telnolio.mcommerce.app.BrowsingTest.chips;
import static eu.telnolio.mcommerce.app.BrowsingTest.logIn;
import static eu.telnolio.mcommerce.app.BrowsingTest.message;
import static eu.telnolio.mcommerce.app.BrowsingTest.models;
import static eu.telnolio.mcommerce.app.BrowsingTest.start;
import static eu.telnolio.mcommerce.app.BrowsingTest.tap;
import static eu.telnolio.mcommerce.app.BrowsingTest.text;
import static eu.telnolio.mcommerce.app.BrowsingTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

/** The search overlay: suggestions from the local catalogue, the results list, outlet rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SearchTest {

    @Before
    @After
    public void loggedOut() {
        // The method runs both before and after each test, so a login from the outlet test never
        // leaks into another test.
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
    }

    /** The screen's window shown and focused, as the one in front on a phone: the popup needs both. */
    static void shown(BaseActivity screen) {
        // The view root exists only once the window is attached, so the steps below wait for it.
        AppHost.idleUntil(() -> screen.getWindow().getDecorView().getViewRootImpl() != null);
        ViewRootImpl window = screen.getWindow().getDecorView().getViewRootImpl();
        window.dispatchAppVisibility(true);
        window.windowFocusChanged(true);
        AppHost.idleFor(100);
    }

    /** Taps the start screen's search bar. */
    static AutoCompleteTextView search(StartScreenActivity start) {
        shown(start);
        start.findViewById(R.id.incBuscador).performClick();
        AppHost.idleFor(300);
        return start.findViewById(R.id.autoProdBusquedaDialog);
    }

    /** Types the text and waits for the suggestions' popup, one row each. */
    static ListView type(AutoCompleteTextView field, String text) {
        BaseActivity.SugerenciaAdapter suggestions = (BaseActivity.SugerenciaAdapter) field.getAdapter();
        // Keeps the adapter's current data so the wait below can tell when filtering has replaced
        // it.
        Object before = suggestions.getData();
        field.setText(text);
        // Reads the private popup by reflection so its own list view can be inspected.
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        // All three conditions are needed: new data, a shown popup, and one child per suggestion.
        // Without them, rows from the previous text could still be counted.
        AppHost.idleUntil(() -> suggestions.getData() != before && field.isPopupShowing()
                && popup.getListView().getChildCount() == suggestions.getCount());
        return popup.getListView();
    }

    /**
     * Sends only a key-down event, which is enough to trigger the field's Enter handling.
     */
    static void enter(AutoCompleteTextView field) {
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * The row index counts the popup's laid-out children, not adapter positions.
     */
    static int visibility(ListView popup, int row, int id) {
        return popup.getChildAt(row).findViewById(id).getVisibility();
    }

    /** Taps the suggestion and returns the detail screen's model and outlet flag. */
    static String detail(BaseActivity screen, ListView popup, int row) {
        shadowOf(popup).performItemClick(row);
        Bundle opened = AppHost.next(screen, ModeloDetalleActivity.class).getIntent().getBundleExtra(BaseActivity.INTENT_EXTRA_COM);
        // The result is the model code, with " outlet" added when the outlet flag is set, for
        // example "6504 outlet".
        return opened.getString(BaseActivity.COM_MODELO) + (opened.getBoolean(BaseActivity.COM_OUTLET) ? " outlet" : "");
    }

    @Test
    public void twoLettersSuggestModelsByNameOrCodeAndASuggestionOpensItsDetail() throws Exception {
        StartScreenActivity start = start();
        AutoCompleteTextView field = search(start);
        // After one letter and a 600 ms wait the popup stays hidden, so suggestions only start at
        // two characters.
        field.setText("p");
        AppHost.idleFor(600);
        assertFalse(field.isPopupShowing());
        assertEquals(Arrays.asList("Pique polo shirt  - 6502", "Women's fitted polo  - 6503"), texts(type(field, "po"), R.id.ilTexto));
        // A model code matches as well as a name: "6505" finds the softshell jacket.
        ListView popup = type(field, "6505");
        assertEquals(Arrays.asList("Softshell jacket  - 6505"), texts(popup, R.id.ilTexto));
        // The second line of a suggestion shows the family and the gender.
        assertEquals("Jackets / Unisex", text(popup.getChildAt(0), R.id.ilTipo));
        assertEquals(View.VISIBLE, visibility(popup, 0, R.id.ivUnisex));
        assertEquals("6505", detail(start, popup, 0));
    }

    @Test
    public void enterOpensTheResultsListAndANoMatchSaysSo() throws Exception {
        StartScreenActivity start = start();
        AutoCompleteTextView field = search(start);
        // A search with no match still shows one row, whose no-results view is visible.
        assertEquals(View.VISIBLE, visibility(type(field, "zzz"), 0, R.id.noResultados));
        enter(field);
        // Enter with no match shows a message instead of opening a screen.
        assertEquals(start.getString(R.string.txt_modelo_busqueda_vacia), message());
        assertNull(shadowOf(start).getNextStartedActivity());

        type(field, "polo");
        enter(field);
        ModeloActivity results = AppHost.next(start, ModeloActivity.class);
        models(results, "6502", "6503");
        // The search term appears among the applied chips of the results screen.
        chips(results, APPLIED, "polo");
        assertEquals(start.getString(R.string.txt_resultados_busqueda), text(results.findViewById(R.id.incCabecera), R.id.navMap));
    }

    @Test
    public void newNarrowsTheResultsToTheirNewModels() throws Exception {
        StartScreenActivity start = start();
        AutoCompleteTextView field = search(start);
        // "shirt" matches four models, across several categories.
        type(field, "shirt");
        enter(field);
        ModeloActivity results = AppHost.next(start, ModeloActivity.class);
        models(results, "6501", "6502", "6503", "6504");
        results.findViewById(R.id.botonMostrarFiltro).performClick();
        // Each category chip shows how many of the current results fall in it.
        chips(results, R.id.incListaCategorias, "T-shirts and polos  (3)", "Sweatshirts  (1)", "Coats and jackets  (1)",
                "High visibility  (1)", "Industry and services  (1)", "New  (1)");
        // Tapping New leaves only the one new model.
        tap(results, R.id.incListaCategorias, R.id.chip, "New  (1)");
        models(results, "6504");
    }

    @Test
    public void outletSuggestionsAreMaskedWithoutLoginAndTheirTapAsksForItThenShowsThem() throws Exception {
        StartScreenActivity start = start();
        AutoCompleteTextView field = search(start);
        ListView popup = type(field, "hood");
        // The same model appears twice: once as a regular row and once as an outlet row.
        assertEquals(Arrays.asList("Hooded sweatshirt  - 6504", "Hooded sweatshirt  - 6504"), texts(popup, R.id.ilTexto));
        // The regular row shows its details, while the outlet row hides them and shows the
        // no-login notice.
        assertEquals(View.GONE, visibility(popup, 0, R.id.resultadoOutlet));
        assertEquals(View.VISIBLE, visibility(popup, 0, R.id.elementos));
        assertEquals(View.VISIBLE, visibility(popup, 1, R.id.resultadoOutlet));
        assertEquals(View.GONE, visibility(popup, 1, R.id.elementos));
        assertEquals(View.VISIBLE, visibility(popup, 1, R.id.noLoginNoOutlet));

        // Tapping the masked outlet row opens a dialog and starts no screen.
        shadowOf(popup).performItemClick(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        logIn("bob@example.com", "bob-pass-2");

        // The same screen opens again with the search as it was, its outlet row now shown.
        StartScreenActivity again = AppHost.next(start, StartScreenActivity.class);
        field = again.findViewById(R.id.autoProdBusquedaDialog);
        assertEquals("hood", field.getText().toString());
        shown(again);
        // Types again so the suggestions are rebuilt for the logged-in user.
        popup = type(field, "hood");
        assertEquals(View.VISIBLE, visibility(popup, 1, R.id.elementos));
        assertEquals(View.GONE, visibility(popup, 1, R.id.noLoginNoOutlet));
        assertEquals("6504 outlet", detail(again, popup, 1));
    }
}
