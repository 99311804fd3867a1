/*
 * Robolectric tests of the cart screen, driven through its real views against the server that
 * AppHost provides. Most tests call loggedIn, which logs a user in and empties that user's cart.
 * They then call fill to add lines through the app's AddShoppingCart call, and openCart to show
 * the cart; the remaining static helpers read dialogs, list rows and started intents. settle links
 * these steps: it waits on the same OkHttp dispatcher the app's Retrofit client uses, so each step
 * starts only once the previous step's requests are answered. CheckoutTest calls settle too.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Carrito;
import eu.telnolio.mcommerce.data.dto.Carrito_Detalle;
import eu.telnolio.mcommerce.data.dto.EnviarAddCarritoREST;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.retrofit.RetrofitClient;
import eu.telnolio.mcommerce.util.UtilApp;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /** A new app on its start screen, the user logged in through the login sheet, the cart emptied on the cart screen. */
    static StartScreenActivity loggedIn(String user, String password) throws Exception {
        StartScreenActivity start = LoginTest.start(false);
        start.findViewById(R.id.menuCabecera).performClick();
        start.findViewById(R.id.menu_lateral_login).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        LoginTest.type(sheet, user, password);
        // The sheet closing only shows that the login was handled; settle then lets the requests
        // that follow the login finish before the cart is opened.
        AppHost.idleUntil(() -> !sheet.isShowing());
        settle();
        CarritoActivity cart = openCart(start);
        cart.findViewById(R.id.btnBorrarCarrito).performClick();
        // The first positive press confirms the emptying question. The second press, once the
        // emptied message is up, dismisses it, and the cart screen then hands over to a new start
        // screen, which is returned.
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> cart.getString(R.string.txt_carrito_borrado).equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);
        return AppHost.next(cart, StartScreenActivity.class);
    }

    /** Waits until the app's calls to the server are answered. */
    static void settle() {
        // The app's Retrofit instance is built on OkHttp, so its dispatcher counts the same calls
        // the app starts. A count of zero means every request in flight has been answered.
        OkHttpClient client = (OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory();
        AppHost.idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        // The extra 100 ms lets the response callbacks, which run on the main looper after a call
        // ends, update the screens.
        AppHost.idleFor(100);
    }

    /** Adds "warehouse product units price" lines (model 6504 from the outlet) with the server call the add-to-cart popup makes. */
    static void fill(BaseActivity screen, String... lines) {
        ArrayList<EnviarAddCarritoREST> sent = new ArrayList<>();
        for (String line : lines) {
            // Each line needs exactly four space-separated fields: fewer throws
            // ArrayIndexOutOfBoundsException, and a non-integer quantity throws
            // NumberFormatException. For example, "01 65010102 10 2,10" gives warehouse 01, item
            // 65010102 and 10 units at price "2,10", with the price passed on as text, comma
            // included.
            String[] f = line.split(" ");
            EnviarAddCarritoREST add = new EnviarAddCarritoREST();
            add.storecode = f[0];
            add.itemcode = f[1];
            add.quantity = Integer.parseInt(f[2]);
            add.price = f[3];
            // Only item codes starting with 6504 are flagged as outlet; this flag makes group 2
            // show its outlet badge in cartShowsItsLinesTotalsStockWarningAndContact.
            add.isOutlet = f[1].startsWith("6504") ? 1 : 0;
            sent.add(add);
        }
        // All lines go in one request. Nothing keeps the object, and settle waits for the call it
        // starts.
        new RESTLlamadaRespuesta(screen, "AddShoppingCart", sent);
        settle();
    }

    /** Taps the header's cart and waits for the cart to be shown. */
    static CarritoActivity openCart(BaseActivity screen) {
        screen.findViewById(R.id.loItemsCarrito).performClick();
        CarritoActivity cart = AppHost.next(screen, CarritoActivity.class);
        return loaded(cart);
    }

    /**
     * Waits for a cart screen's data. The list's adapter being set shows the screen has built its
     * list, and settle then lets the remaining server calls and their updates finish. It is also
     * used for a cart screen the app restarts, not only one opened from the header.
     */
    static CarritoActivity loaded(CarritoActivity cart) {
        ExpandableListView list = cart.findViewById(R.id.listaProductos);
        AppHost.idleUntil(() -> list.getExpandableListAdapter() != null);
        settle();
        return cart;
    }

    /** The text of the message on top. */
    static String message() {
        // Messages put their text in the biometricPie view; a dialog without that view gives null
        // instead of throwing.
        TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.biometricPie);
        return text == null ? null : text.getText().toString();
    }

    /** Taps a button of the dialog on top. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets whatever the button posts, such as a server call or the next screen, start
        // before the test goes on.
        AppHost.idleFor(100);
    }

    /**
     * Builds the group's row anew with no view to reuse, so it reflects the adapter's current data
     * and its click listeners work, even though it is not the row drawn on the screen.
     */
    static View line(CarritoActivity cart, int group) {
        ExpandableListView list = cart.findViewById(R.id.listaProductos);
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    /** The quantity shown for a size of a line. */
    static String quantity(ExpandableListView list, int group, int size) {
        // size is the child's position within the group, so 0 is the first size listed for that
        // line.
        return text(list.getExpandableListAdapter().getChildView(group, size, true, null, list), R.id.tvCarritoCantidad);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen the app started, or null. */
    static Intent started() {
        // getNextStartedActivity takes the intent off the queue, so each call returns the next
        // screen started since the last call, or null when the taps started none.
        AppHost.idleFor(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void anAnonymousUserIsSentToTheStartScreen() throws Exception {
        // With the stored login removed, asking for the cart starts the cart screen, which sends
        // the user back to a new start screen.
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
        StartScreenActivity start = AppHost.next(AppHost.launch(), StartScreenActivity.class);
        start.navegarCarrito();
        CarritoActivity cart = AppHost.next(start, CarritoActivity.class);
        AppHost.next(cart, StartScreenActivity.class);
    }

    @Test
    public void cartShowsItsLinesTotalsStockWarningAndContact() throws Exception {
        StartScreenActivity start = loggedIn("ana@example.com", "ana-pass-1");
        // Five lines fall into four groups: warehouse 01 model 6501 colour 01 in two sizes (10 x
        // 2.10 each, 42.00), 6503 colour 55 (5 x 5.60 = 28.00), the outlet 6504 colour 02 (2 x
        // 5.88 = 11.76), and warehouse 02 model 6501 colour 01 (21.00). The subtotal is 42.00 +
        // 28.00 + 11.76 + 21.00 = 102.76, and 27.00 shipping makes 129.76.
        fill(start, "01 65010101 10 2,10", "01 65010102 10 2,10", "01 65035504 5 5,60", "01 65040201 2 5,88", "02 65010101 10 2,10");
        CarritoActivity cart = openCart(start);
        // Some line asks for more than the stock, so the warning shows as soon as the cart opens
        // and must be dismissed before the list is read.
        assertEquals(cart.getString(R.string.txt_superior_stock), message());
        press(AlertDialog.BUTTON_POSITIVE);

        // One line per model, colour and warehouse, with its sizes; the outlet one has its badge.
        ExpandableListView list = cart.findViewById(R.id.listaProductos);
        ExpandableListAdapter lines = list.getExpandableListAdapter();
        assertEquals(4, lines.getGroupCount());
        View white = line(cart, 0);
        assertEquals("6501, White 01", text(white, R.id.tvCarritoCodigoModelo));
        assertEquals("42.00 €", text(white, R.id.tvCarritoTotalModelo));
        assertEquals("M", text(lines.getChildView(0, 1, true, null, list), R.id.tvCarritoTalla));
        assertEquals("Quantity: 10", quantity(list, 0, 1));
        assertEquals(View.GONE, white.findViewById(R.id.ivOutlet).getVisibility());
        // getChildAt returns the row actually laid out, whose picture loads asynchronously, so the
        // test waits for its drawable.
        ImageView picture = list.getChildAt(0).findViewById(R.id.ivIcon);
        AppHost.idleUntil(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, line(cart, 2).findViewById(R.id.ivOutlet).getVisibility());
        assertEquals("Madrid", text(line(cart, 3), R.id.tvCarritoAlmacen));
        assertEquals("102.76 €", text(cart, R.id.tvCarritoSubtotalDato));
        assertEquals("27.00 €", text(cart, R.id.tvCarritoGastosDato));
        assertEquals("129.76 €", text(cart, R.id.tvCarritoTotalDato));

        // Over the stock, checkout is refused.
        cart.findViewById(R.id.v_custom_btn).performClick();
        assertEquals(cart.getString(R.string.txt_superior_stock), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // No intent started means checkout went nowhere.
        assertNull(started());

        cart.findViewById(R.id.tvCarritoEmail).performClick();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:laura.perez@example.com", mail.getDataString());
        cart.findViewById(R.id.tvCarritoTelefono2).performClick();
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34 600 000 001", dial.getData().toString());

        // The line's picture opens the model in its colour.
        line(cart, 3).findViewById(R.id.imagenModelo).performClick();
        Intent detail = started();
        assertEquals(ModeloDetalleActivity.class.getName(), detail.getComponent().getClassName());
        Bundle shown = detail.getBundleExtra(BaseActivity.INTENT_EXTRA_COM);
        assertEquals("6501", shown.getString(BaseActivity.COM_MODELO));
        assertEquals("01", shown.getString(BaseActivity.COM_COLOR));
    }

    @Test
    public void freeShippingHintThenCheckoutOpensThePaymentWithTheCart() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        // 120 x 2.10 = 252.00 from warehouse 01 plus 10 x 2.10 = 21.00 from warehouse 02 give the
        // gross 273.00 checked in the parcelled cart.
        fill(start, "01 65010101 120 2,10", "02 65010201 10 2,10");
        CarritoActivity cart = openCart(start);
        // The hint is formatted with 48.0, the euro sign and the warehouse name as its arguments;
        // the message shown prefixes it with two line breaks.
        String hint = cart.getString(R.string.mensaje_shippingcost_0_1, 48.0, "€", "Valencia");
        assertEquals("\n\n" + hint, message());
        press(AlertDialog.BUTTON_POSITIVE);

        cart.findViewById(R.id.v_custom_btn).performClick();
        // With lines from two warehouses, checkout first shows the several-warehouses notice
        // followed by the same hint, and only its positive button goes on to payment.
        assertEquals(cart.getString(R.string.txt_varios_almacenes) + "\n \n\n" + hint, message());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go back", notice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Continue", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        Intent payment = started();
        assertEquals(Pago1Activity.class.getName(), payment.getComponent().getClassName());
        Bundle sent = payment.getBundleExtra(BaseActivity.INTENT_EXTRA_COM);
        // The payment screen receives the cart under c_carrito and its lines under
        // c_carrito_detalle, inside the INTENT_EXTRA_COM bundle.
        Carrito carrito = sent.getParcelable("c_carrito");
        assertEquals(273.0, carrito.grossAmount, 0.001);
        ArrayList<Carrito_Detalle> detalles = sent.getParcelableArrayList("c_carrito_detalle");
        assertEquals(2, detalles.size());
        assertEquals("120 S\nValencia", detalles.get(0).resumen);
        assertEquals(252.0, detalles.get(0).totalProducto, 0.001);
    }

    @Test
    public void withPricesOffTheTotalsHideAndCheckoutAsksForThem() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        fill(start, "01 65010101 10 2,10");
        CarritoActivity cart = openCart(start);
        cart.findViewById(R.id.menuCabecera).performClick();
        cart.findViewById(R.id.menu_lateral_tbPrecios).performClick();
        // Switching prices off from the side menu restarts the cart screen, so the test waits for
        // the new instance and its data.
        CarritoActivity again = loaded(AppHost.next(cart, CarritoActivity.class));

        assertEquals(View.GONE, again.findViewById(R.id.totales).getVisibility());
        assertEquals(View.GONE, line(again, 0).findViewById(R.id.tvCarritoTotalModelo).getVisibility());
        again.findViewById(R.id.v_custom_btn).performClick();
        // The refusal message is built from three strings, with the menu item's name in quotes
        // between them.
        assertEquals(again.getString(R.string.dlg_mostrar_precios1_pedido) + " \"" + again.getString(R.string.menu_section_see_prices)
                + "\" " + again.getString(R.string.quantity_size_alert2), message());
        assertNull(started());
    }

    @Test
    public void modifyingALineUsesTheAddToCartPopupInModifyMode() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        fill(start, "01 65010101 10 2,10", "01 65010102 10 2,10");
        CarritoActivity cart = openCart(start);
        line(cart, 0).findViewById(R.id.lModificar).performClick();
        View popup = cart.findViewById(R.id.emergente);
        assertEquals(cart.getString(R.string.cab_modificar_carrito), text(popup, R.id.tituloEmergente));
        ListView sizes = popup.findViewById(R.id.lAddCarrito);
        // The size rows fill in after the popup opens; more than one child means both sizes are
        // listed.
        AppHost.idleUntil(() -> sizes.getChildCount() > 1);
        assertEquals("Warehouse: Valencia", text(popup, R.id.txtAlmacenEtiqueta));
        // The sizes in the cart come with their quantities.
        View small = sizes.getChildAt(0).findViewById(R.id.tvCarritoCantidad);
        assertEquals("10", ((TextView) small).getText().toString());
        small.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.pickerCantidad)).setValue(20);
        press(AlertDialog.BUTTON_POSITIVE);
        popup.findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleUntil(() -> cart.getString(R.string.txt_Add_modificar).equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);

        // Confirming the change restarts the cart, where size 0 now shows 20 and size 1 keeps 10.
        CarritoActivity again = loaded(AppHost.next(cart, CarritoActivity.class));
        ExpandableListView list = again.findViewById(R.id.listaProductos);
        assertEquals("Quantity: 20", quantity(list, 0, 0));
        assertEquals("Quantity: 10", quantity(list, 0, 1));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void deletingALineRemovesEachOfItsSizesAndReloads() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        fill(start, "01 65010101 10 2,10", "01 65010102 10 2,10", "02 65010201 10 2,10");
        CarritoActivity cart = openCart(start);
        line(cart, 0).findViewById(R.id.lBorrar).performClick();
        // The question names the line by model, colour name and colour code.
        assertEquals(cart.getString(R.string.msg_eliminar_linea, "6501 White 01"), message());
        line(cart, 1); // both lines on the screen, the list draws the other one while the question is open
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> cart.getString(R.string.txt_item_carrito_borrado, "6501 White 01").equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);

        CarritoActivity again = loaded(AppHost.next(cart, CarritoActivity.class));
        ExpandableListView list = again.findViewById(R.id.listaProductos);
        // Both sizes of the deleted line are gone, leaving only the warehouse 02 line, whose 10 x
        // 2.10 = 21.00 is the new subtotal.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("6501, Black 02", text(line(again, 0), R.id.tvCarritoCodigoModelo));
        assertEquals("21.00 €", text(again, R.id.tvCarritoSubtotalDato));
    }

    @Test
    public void emptyingTheCartAndContinuingShopping() throws Exception {
        StartScreenActivity start = loggedIn("bob@example.com", "bob-pass-2");
        fill(start, "01 65010101 10 2,10");
        CarritoActivity cart = openCart(start);
        cart.findViewById(R.id.btnBorrarCarrito).performClick();
        assertEquals(cart.getString(R.string.msg_eliminar_carrito), message());
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> cart.getString(R.string.txt_carrito_borrado).equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);

        // Emptying sends the user to the start screen; opening the cart again shows the empty
        // message over an empty list.
        StartScreenActivity home = AppHost.next(cart, StartScreenActivity.class);
        CarritoActivity empty = openCart(home);
        assertEquals(empty.getString(R.string.txt_carrito_vacio), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((ExpandableListView) empty.findViewById(R.id.listaProductos)).getExpandableListAdapter().getGroupCount());
        empty.findViewById(R.id.btnSeguirComprando).performClick();
        AppHost.next(empty, StartScreenActivity.class);
    }
}
