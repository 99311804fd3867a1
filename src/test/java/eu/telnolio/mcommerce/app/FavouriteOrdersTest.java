/*
 * Robolectric tests drive the favourite-orders screen as a user would: they log in through helpers
 * shared from CartTest, fill a cart, save it as a named favourite, then list, show, rename, delete
 * or load it back into the cart. saveCart and openFavourites both end in shown, which waits until
 * the list has its header-wrapped adapter, so rows and firstRow can read it afterwards. Dialog
 * steps go through press and dialogText, which act on the latest alert dialog only, so each test
 * waits for the expected message before pressing the next button.
 */
package eu.telnolio.mcommerce.app;

import static eu.telnolio.mcommerce.app.CartTest.fill;
import static eu.telnolio.mcommerce.app.CartTest.loaded;
import static eu.telnolio.mcommerce.app.CartTest.loggedIn;
import static eu.telnolio.mcommerce.app.CartTest.message;
import static eu.telnolio.mcommerce.app.CartTest.openCart;
import static eu.telnolio.mcommerce.app.CartTest.press;
import static eu.telnolio.mcommerce.app.CartTest.quantity;
import static eu.telnolio.mcommerce.app.CartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;

/** Each test removes the favourite orders it saves: the server's state outlives it. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteOrdersTest {

    /** Saves the cart under a name and follows the confirmation to the favourites. */
    static PedidoFavoritoActivity saveCart(CarritoActivity cart, String name) {
        // The favourite button opens a naming dialog; its text field is filled before the positive
        // button sends the save.
        cart.findViewById(R.id.btnAddFavorito).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etNombreFavorito)).setText(name);
        press(AlertDialog.BUTTON_POSITIVE);
        // The save completes later, so waiting for the success message keeps the negative press
        // below from landing on the naming dialog instead of the confirmation.
        AppHost.idleUntil(() -> cart.getString(R.string.add_favorito_mensaje).equals(dialogText()));
        press(AlertDialog.BUTTON_NEGATIVE);
        // AppHost.next takes the favourites screen that the confirmation started, and shown waits
        // for its list before returning it.
        return shown(AppHost.next(cart, PedidoFavoritoActivity.class));
    }

    /** Opens the favourites from the side menu. */
    static PedidoFavoritoActivity openFavourites(BaseActivity screen) {
        screen.findViewById(R.id.menuCabecera).performClick();
        screen.findViewById(R.id.menu_lateral_favorito).performClick();
        return shown(AppHost.next(screen, PedidoFavoritoActivity.class));
    }

    static PedidoFavoritoActivity shown(PedidoFavoritoActivity favourites) {
        ListView list = favourites.findViewById(R.id.lFavoritos);
        // The adapter is a HeaderViewListAdapter only after the list has been filled, which marks
        // the end of loading; the short idle after it gives posted work time to run before the
        // rows are read.
        AppHost.idleUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter);
        AppHost.idleFor(100);
        return favourites;
    }

    static int rows(PedidoFavoritoActivity favourites) {
        ListView list = favourites.findViewById(R.id.lFavoritos);
        // Counting the wrapped adapter leaves the header out of the count; the cast fails if this
        // runs before shown has waited for the wrapping.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The text of the favourites' dialog on top. */
    static String dialogText() {
        // The message sits in the ilTexto view of the latest alert dialog's window, so this reads
        // whichever dialog was shown last.
        return text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.ilTexto);
    }

    static View firstRow(PedidoFavoritoActivity favourites) {
        // Child 0 of the list view is taken as the first favourite's row; the tests read its name,
        // number, date, item count and picture from it.
        return ((ListView) favourites.findViewById(R.id.lFavoritos)).getChildAt(0);
    }

    /** Opens the first row's menu with its button and picks an entry (0 see, 1 rename, 2 delete, 3 load). */
    static void rowMenu(PedidoFavoritoActivity favourites, int entry) {
        firstRow(favourites).findViewById(R.id.lMenu_contextual).performClick();
        // The row's menu is a popup window whose content is a ListView of entries;
        // performItemClick fires its item listener as a tap would, with the entry index used as
        // both position and id.
        ListView menu = (ListView) shadowOf(favourites.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(entry), entry, entry);
        AppHost.idleFor(100);
    }

    /** Deletes the first favourite from its row's menu. */
    static void deleteFirst(PedidoFavoritoActivity favourites) {
        // Entry 2 asks for confirmation; the first positive press confirms, and once the deleted
        // message is up the second one closes it.
        rowMenu(favourites, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> favourites.getString(R.string.pedido_favorito_eliminado).equals(dialogText()));
        press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void aUserWithoutFavouritesIsToldSo() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        PedidoFavoritoActivity favourites = openFavourites(start);
        // With no saved favourites the screen shows the empty message and the list wraps zero
        // rows.
        assertEquals(favourites.getString(R.string.pedido_favorito_vacio), message());
        assertEquals(0, rows(favourites));
    }

    @Test
    public void aSavedCartIsListedAndItsSheetShowsItsLinesUntilDeleted() throws Exception {
        StartScreenActivity start = loggedIn("ana@example.com", "ana-pass-1");
        fill(start, "01 65010101 10 2,10", "01 65010102 10 2,10", "02 65010201 10 2,10");
        PedidoFavoritoActivity favourites = saveCart(openCart(start), "Summer");
        // Saving leaves exactly one row, which holds only because the other tests delete what they
        // save.
        assertEquals(1, rows(favourites));
        View row = firstRow(favourites);
        assertEquals("Summer", text(row, R.id.tvNombre));
        // The order number is a C followed by six digits, and the date reads as year-month-day,
        // then hours, minutes and seconds.
        assertTrue(text(row, R.id.tvNumPedido).matches("C\\d{6}"));
        assertTrue(text(row, R.id.tvFecha).matches("\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d:\\d\\d"));
        // The row reports 2 items for the three filled lines, and the sheet below shows them as
        // two groups, the first with two children.
        assertEquals("2 items", text(row, R.id.tvItems));
        ImageView picture = row.findViewById(R.id.ivIcon);
        // The row's picture is loaded after the row is shown, so the test waits for a drawable
        // rather than asserting at once.
        AppHost.idleUntil(() -> picture.getDrawable() != null);

        row.findViewById(R.id.lFavoritoMostrar).performClick();
        // Tapping the row's show button opens the sheet as a plain dialog, which getLatestDialog
        // finds.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("Summer", text(sheet.getWindow().getDecorView(), R.id.tvCabecera));
        ExpandableListView lines = sheet.findViewById(R.id.listaProductos);
        ExpandableListAdapter adapter = lines.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("6501, White 01", text(adapter.getGroupView(0, true, null, lines), R.id.tvCarritoCodigoModelo));
        assertEquals("M", text(adapter.getChildView(0, 1, true, null, lines), R.id.tvCarritoTalla));

        // Deleting it from the sheet closes the sheet and drops the row.
        sheet.findViewById(R.id.btnBorrarFavorito).performClick();
        // The delete confirmation quotes the favourite's name in double quotes.
        assertEquals(favourites.getString(R.string.pedido_favorito_eliminar, "\"Summer\""), dialogText());
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> favourites.getString(R.string.pedido_favorito_eliminado).equals(dialogText()));
        // A confirmed deletion closes the sheet as well as removing the row.
        assertFalse(sheet.isShowing());
        assertEquals(0, rows(favourites));
    }

    @Test
    public void aCartSavedWithoutNameIsRenamedFromTheRowMenu() throws Exception {
        StartScreenActivity start = loggedIn("ana@example.com", "ana-pass-1");
        fill(start, "01 65010101 10 2,10");
        PedidoFavoritoActivity favourites = saveCart(openCart(start), "");
        // An empty name is shown as the favourite prefix text, a space and the no-name text.
        String noName = favourites.getString(R.string.pedido_favorito_texto) + " " + favourites.getString(R.string.pedido_favorito_sin_nombre);
        assertEquals(noName, text(firstRow(favourites), R.id.tvNombre));

        rowMenu(favourites, 1);
        EditText name = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.etNombreFavorito);
        // The rename dialog starts with the name the row shows, including the no-name placeholder.
        assertEquals(noName, name.getText().toString());
        name.setText("Winter");
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> favourites.getString(R.string.pedido_favorito_nombre_cambiado).equals(dialogText()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Winter", text(firstRow(favourites), R.id.tvNombre));

        // As the server holds it.
        PedidoFavoritoActivity again = openFavourites(favourites);
        assertEquals("Winter", text(firstRow(again), R.id.tvNombre));
        // Deleting through the reopened screen removes the favourite from the server.
        deleteFirst(again);
    }

    @Test
    public void aFavouriteIsLoadedIntoTheCartMergedOrAsANewCart() throws Exception {
        StartScreenActivity start = loggedIn("ana@example.com", "ana-pass-1");
        fill(start, "01 65010101 10 2,10");
        PedidoFavoritoActivity favourites = saveCart(openCart(start), "Base");
        // Entry 3 asks how to load: the positive button loads it as a new cart and the neutral one
        // merges it into the current cart.
        rowMenu(favourites, 3);
        AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Merge", how.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        AppHost.idleUntil(() -> favourites.getString(R.string.pedido_favorito_add_carrito_fusionado).equals(dialogText()));
        press(AlertDialog.BUTTON_NEGATIVE);
        CarritoActivity merged = loaded(AppHost.next(favourites, CarritoActivity.class));
        // The cart still holds the saved line, so merging the favourite's same line gives quantity
        // 20, against the 10 seen below when it is loaded as a new cart.
        assertEquals("Quantity: 20", quantity(merged.findViewById(R.id.listaProductos), 0, 0));

        merged.findViewById(R.id.volverCabecera).performClick();
        // A second line is added so that loading as a new cart can be seen replacing the cart:
        // afterwards only the favourite's single group with quantity 10 is left.
        fill(favourites, "02 65010201 10 2,10");
        rowMenu(favourites, 3);
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> favourites.getString(R.string.pedido_favorito_add_carrito_nuevo).equals(dialogText()));
        press(AlertDialog.BUTTON_NEGATIVE);
        CarritoActivity fresh = loaded(AppHost.next(favourites, CarritoActivity.class));
        ExpandableListView lines = fresh.findViewById(R.id.listaProductos);
        assertEquals(1, lines.getExpandableListAdapter().getGroupCount());
        assertEquals("Quantity: 10", quantity(lines, 0, 0));
        fresh.findViewById(R.id.volverCabecera).performClick();
        // The favourite is deleted so later tests and runs start without it.
        deleteFirst(favourites);
    }
}
