/*
 * Robolectric tests that walk the app as a user would: from the start screen to a model's detail,
 * then its prices sheet, the add-to-cart popup and the cart screen, asserting the texts and
 * visibility the views end up with. Each test first reaches a detail screen through the navigation
 * helpers (start, genderFirstModel, colourFirstModel, model, menu), then drives dialogs through
 * logIn, popup, warehouse, quantity and press. It reads results back through text, items, texts,
 * row, line and message. Because screens load after the click that opens them, almost every step
 * hands a condition to AppHost.idleUntil or pauses with AppHost.idleFor before reading. reset
 * clears the login and turns prices on around every test, since that state is static and would
 * otherwise carry over.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

/** The product detail, its prices and the add-to-cart popup, from the app's start as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** The app's static caches outlive a test's app: each test starts logged out, prices shown. */
    @Before
    @After
    public void reset() {
        // Running as both @Before and @After means JUnit also resets after a test that failed
        // halfway, so the next test never starts logged in or with prices off.
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
        UtilApp.guardarMostrarPrecios(RuntimeEnvironment.getApplication(), true);
    }

    @Test
    public void detailShowsTheModelItsCarouselWithTheVideoSwatchesSizesIconsAndRelatedModels() throws Exception {
        // Unisex's first card is model 6501. The three description blocks each reuse
        // R.id.seccionDescripcion, so every lookup is first scoped to its own container.
        ModeloDetalleActivity detail = genderFirstModel("Unisex");
        assertEquals("Basic T-shirt", text(detail, R.id.modeloTexto));
        assertEquals("6501", text(detail, R.id.modeloCodigo));
        assertEquals("Short-sleeve T-shirt with ribbed round neck.", text(detail.findViewById(R.id.modeloDescripcion), R.id.seccionDescripcion));
        assertEquals("100% cotton, 150 g/m2", text(detail.findViewById(R.id.modeloComposition), R.id.seccionDescripcion));
        assertEquals("Tubular knit, no side seams.", text(detail.findViewById(R.id.modeloObservation), R.id.seccionDescripcion));
        // A model that is not an outlet hides both the badge and the outlet origin section.
        assertEquals(View.GONE, detail.findViewById(R.id.ivOutlet).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lOrigenOutlet).getVisibility());

        // Video, adult photo, the first colour's view, detail and child photos; the video page's
        // player holds the catalogue's video.
        assertEquals("1/5", text(detail, R.id.descripcionContador));
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, so pages are
        // reached through that child's view holders; position 0 is the video page.
        RecyclerView pages = (RecyclerView) ((ViewPager2) detail.findViewById(R.id.view_pager)).getChildAt(0);
        // The PlayerView is the page item's first child; its current media item's URI must point
        // at the test server's base URL.
        PlayerView video = (PlayerView) ((ViewGroup) pages.findViewHolderForAdapterPosition(0).itemView).getChildAt(0);
        assertEquals(AppHost.server().baseUrl() + "cdn/models/6501_video.mp4",
                video.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // A colour: the pager moves to its photo, the sizes are its own (navy has no child sizes).
        ViewGroup swatches = detail.findViewById(R.id.listaColor).findViewById(R.id.seleccionPrincipal);
        // withText throws AssertionError if no swatch's tvDetalleColor reads "01".
        View white = withText(swatches, R.id.tvDetalleColor, "01");
        white.performClick();
        // Selecting the colour moves the pager, and the counter reading 3/5 shows it landed on
        // that colour's photo.
        AppHost.idleUntil(() -> text(detail, R.id.descripcionContador).equals("3/5"));
        // The marco frame is what marks the selected swatch.
        assertEquals(View.VISIBLE, white.findViewById(R.id.marco).getVisibility());
        // items reads every size from the adapter, binding rows itself if they are off screen, so
        // sizes past the visible width are included too.
        assertEquals(List.of("S", "M", "L", "XL", "XXL", "3XL"), items(detail.findViewById(R.id.rlAdultoTalla), R.id.descripcionTallaRecycler, R.id.descripcionTalla));
        assertEquals(List.of("4", "8", "12"), items(detail.findViewById(R.id.rlNinoTalla), R.id.descripcionTallaRecycler, R.id.descripcionTalla));
        // The wait is fixed because no single text changes that could be polled.
        withText(swatches, R.id.tvDetalleColor, "55").performClick();
        AppHost.idleFor(500);
        // Selecting another colour must clear the previous swatch's frame, and the child size row
        // disappears with it.
        assertEquals(View.GONE, white.findViewById(R.id.marco).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rlNinoTalla).getVisibility());

        // The icons link adds a popup view, emergente, to the detail screen rather than opening a
        // dialog.
        detail.findViewById(R.id.textIconos).performClick();
        AppHost.idleFor(500);
        View icons = detail.findViewById(R.id.emergente);
        // Product icons and washing icons are two separate lists in the same popup; texts reads
        // each through its adapter.
        assertEquals(List.of("100% cotton", "Reinforced seams"), texts(icons.findViewById(R.id.loListaIconos), R.id.descripcionIcono));
        assertEquals(List.of("Machine wash at 40 C", "Do not tumble dry"), texts(icons.findViewById(R.id.loListaIconosLavado), R.id.descripcionIcono));
        detail.findViewById(R.id.emergenteCerrar).performClick();
        // Closing removes the popup view from the hierarchy, so the wait polls until findViewById
        // returns null.
        AppHost.idleUntil(() -> detail.findViewById(R.id.emergente) == null);

        ViewGroup related = detail.findViewById(R.id.lProductosRelacionados).findViewById(R.id.seleccionPrincipal);
        // Tapping the first related card starts another detail activity, which AppHost.next
        // returns.
        related.getChildAt(0).performClick();
        ModeloDetalleActivity relatedDetail = AppHost.next(detail, ModeloDetalleActivity.class);
        assertEquals("6502", text(relatedDetail, R.id.modeloCodigo));
        // Navy, carried over, isn't one of its colours: adding to the cart asks for one.
        relatedDetail.findViewById(R.id.loCarrito).performClick();
        // The wait needs a dialog that is both present and showing; the chooser is recognised by
        // its gElegirColor group.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.gElegirColor) != null);
    }

    /** The players' threads still running. */
    static long players() {
        // Counts live threads named "ExoPlayer:Playback" across the whole JVM, so a player left
        // running after its screen is gone raises the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("ExoPlayer:Playback") && t.isAlive()).count();
    }

    @Test
    public void leavingAndComingBackKeepsOnePlayer() throws Exception {
        ModeloDetalleActivity detail = genderFirstModel("Unisex");
        // Taken after the detail has opened, so the baseline already includes this screen's own
        // player.
        long before = players();
        AppHost.leave(detail);
        AppHost.comeBack(detail);
        AppHost.idleFor(500);
        // Leaving and returning must leave the count unchanged: no second playback thread is left
        // over.
        assertEquals(before, players());
    }

    @Test
    public void pricesAskForLoginThenShowTheTablesTheMessageWhenSwitchedOffAndTheOutletBadge() throws Exception {
        ModeloDetalleActivity detail = genderFirstModel("Unisex");
        // The from-price label stays hidden until prices have been loaded for a logged-in user.
        assertEquals(View.GONE, detail.findViewById(R.id.modeloPreciosDesde).getVisibility());
        // While logged out, the rates link opens the login sheet first; logIn fills it in.
        detail.findViewById(R.id.tvTarifas).performClick();
        logIn("ana@example.com", "ana-pass-1");
        // The prices sheet is recognised by its add-to-cart button, which tells it apart from the
        // login dialog it replaces.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnDetalleAddCarrito) != null);
        Dialog prices = ShadowDialog.getLatestDialog();
        View adult = prices.findViewById(R.id.cantidadesPreciosCabeceraEdadAdulto);
        View child = prices.findViewById(R.id.cantidadesPreciosCabeceraEdadChild);
        assertEquals("Adult", text(adult, R.id.cantidadesPreciosTituloEdad));
        // Header titles break lines with CRLF, so the comparisons include "\r\n".
        assertEquals("Box\r\n100\r\nunits", text(adult, R.id.cantidadesPreciosTituloCaja));
        assertEquals("Pack\r\n5\r\nunits", text(adult, R.id.cantidadesPreciosTituloPack));
        // PRICE_ROW joins the size range with its box, pack and unit prices, in that order,
        // separated by single spaces.
        assertEquals(List.of("S-XXL 2.10€ 2.21€ 2.35€", "3XL 2.60€ 2.73€ 2.91€"), items(adult, R.id.lvCantidadesPrecios, PRICE_ROW));
        assertEquals("Child", text(child, R.id.cantidadesPreciosTituloEdad));
        assertEquals(List.of("4-12 1.80€ 1.89€ 2.02€"), items(child, R.id.lvCantidadesPrecios, PRICE_ROW));
        // After the sheet has loaded, the detail's from-label shows the adult and child box prices
        // of their first rows; the trailing space is part of the shown text.
        assertEquals("From 2.10€ (adult) 1.80€ (child) ", text(detail, R.id.modeloPreciosDesde));
        prices.findViewById(R.id.emergenteCerrar).performClick();
        AppHost.idleFor(500);

        // Prices switched off in the menu: the screen reloads and the link gives the code's message.
        menu(detail, R.id.menu_lateral_tbPrecios);
        // Switching prices off restarts the detail, so the assertions go to the new activity that
        // AppHost.next returns.
        ModeloDetalleActivity noPrices = AppHost.next(detail, ModeloDetalleActivity.class);
        assertEquals(View.GONE, noPrices.findViewById(R.id.modeloPreciosDesde).getVisibility());
        noPrices.findViewById(R.id.tvTarifas).performClick();
        AppHost.idleFor(300);
        // message reads the body view of the latest alert that is showing.
        assertEquals("To choose quantities, turn on \"See prices\" in the menu.", message());

        menu(noPrices, R.id.menu_lateral_outlet);
        // The outlet menu entry opens a model list; its first model, 6504, shows the badge and the
        // outlet origin title.
        ModeloDetalleActivity outlet = firstModel(AppHost.next(noPrices, ModeloActivity.class));
        assertEquals("6504", text(outlet, R.id.modeloCodigo));
        assertEquals(View.VISIBLE, outlet.findViewById(R.id.ivOutlet).getVisibility());
        assertEquals("Outlet product:", text(outlet.findViewById(R.id.lOrigenOutlet), R.id.seccionTitulo));
    }

    @Test
    public void addToCartAsksColourAndLoginThenSendsTheChosenQuantitiesAndOpensTheCart() throws Exception {
        // Men's first model is 6502, which has no colour chosen, so the cart tap first opens the
        // colour chooser.
        ModeloDetalleActivity detail = genderFirstModel("Men");
        detail.findViewById(R.id.loCarrito).performClick();
        AppHost.idleFor(300);
        // Colour 0260 is picked inside the chooser's gElegirColor group; the login sheet follows.
        withText((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gElegirColor), R.id.tvDetalleColor, "0260").performClick();
        AppHost.idleFor(500);
        logIn("ana@example.com", "ana-pass-1");
        ListView rows = popup(detail);
        String before = text(detail.findViewById(R.id.incCabecera), R.id.tvItemsCarrito);
        assertEquals("6502, Black/Red 0260", text(detail, R.id.tvCarritoCodigoModelo));
        // Valencia is the default warehouse.
        assertEquals("Warehouse: Valencia", text(detail, R.id.txtAlmacenEtiqueta));

        // Warehouse index 1 is Madrid, which shows stock 0; the row keeps the unit price of 5.40
        // with quantity and total at 0.
        warehouse(detail, 1);
        assertEquals("Warehouse: Madrid (0)", text(detail, R.id.txtAlmacenEtiqueta));
        assertEquals("S 0 5.40 € 0 € 0", row(rows, 0));
        // Switching back to Valencia before choosing quantities makes the quantities and later
        // cart lines belong to Valencia.
        warehouse(detail, 0);
        // Box, pack and unit prices by quantity.
        quantity(rows, 0, 12);
        quantity(rows, 1, 3);
        quantity(rows, 2, 50);
        // Totals follow quantity times unit price: 12 × 5.67 = 68.04 and 50 × 5.40 = 270.00, and
        // the unit price changes with the quantity.
        assertEquals("S 12 5.67 € 68.04 € 240", row(rows, 0));
        assertEquals("M 3 6.05 € 18.14 € 240", row(rows, 1));
        assertEquals("L 50 5.40 € 270.00 € 240", row(rows, 2));

        // getView with a null convertView builds a fresh row wired by the adapter, so tapping its
        // info icon opens the measurements alert.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.rlIvInformacion).performClick();
        AppHost.idleFor(300);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Measurements for size S", text(info.getWindow().getDecorView(), R.id.txt_Add_info_medidas_1));
        assertTrue(text(info.getWindow().getDecorView(), R.id.txt_Add_info_medidas_3).startsWith("[40.00x60.00x30.00cm/14.00kg]"));
        // The positive button closes the measurements alert before the popup is submitted.
        press(AlertDialog.BUTTON_POSITIVE);

        // v_custom_btn is the popup's submit button; its confirmation arrives as an alert, which
        // the wait polls for.
        detail.findViewById(R.id.emergente).findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleUntil(() -> "The products have been added to the cart.".equals(message()));
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation offers two ways on: negative keeps shopping, positive opens the cart.
        assertEquals("Keep shopping", added.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cart", added.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        CarritoActivity cart = AppHost.next(detail, CarritoActivity.class);
        // The detail's popup is removed once the cart screen opens.
        AppHost.idleUntil(() -> detail.findViewById(R.id.emergente) == null);

        // The server's cart holds the lines: the cart screen reads them back, the header counts them.
        ExpandableListView list = cart.findViewById(R.id.listaProductos);
        // The cart screen reads its lines from the server, so the wait also needs this model's
        // Valencia line to have children.
        AppHost.idleUntil(() -> list.getExpandableListAdapter() != null && !line(list, "6502, Black/Red 0260").isEmpty());
        assertEquals(List.of("S 12", "M 3", "L 50"), line(list, "6502, Black/Red 0260"));
        // The header must reach the saved count plus 3, one for each size line added.
        AppHost.idleUntil(() -> text(cart.findViewById(R.id.incCabecera), R.id.tvItemsCarrito).equals(String.valueOf(Integer.parseInt(before) + 3)));
    }

    @Test
    public void aModelWithOneColourTakesItWithoutATapAndTheAddToCartSheetNamesIt() throws Exception {
        StartScreenActivity start = start();
        card(start.findViewById(R.id.genero_lista), "Unisex").performClick();
        // Position 2 of the Unisex list is model 6505, which has a single colour, so the cart tap
        // goes straight to the login sheet without a colour chooser.
        ModeloDetalleActivity detail = model(AppHost.next(start, ModeloActivity.class), 2);
        assertEquals("6505", text(detail, R.id.modeloCodigo));
        detail.findViewById(R.id.loCarrito).performClick();
        logIn("ana@example.com", "ana-pass-1");
        popup(detail);
        // The popup's title still names the colour, Black 02, taken without a tap.
        assertEquals("6505, Black 02", text(detail, R.id.tvCarritoCodigoModelo));
    }

    @Test
    public void colourChosenBeforeQuantitiesInStepsCappedAtStockThenModifiedFromTheCartRefusingOverStock() throws Exception {
        // Colour 221 is chosen from the side menu before the model, so its first model, 6506,
        // opens with that colour already set.
        ModeloDetalleActivity detail = colourFirstModel("221");
        detail.findViewById(R.id.loCarrito).performClick();
        logIn("bob@example.com", "bob-pass-2");
        ListView rows = popup(detail);
        assertEquals("6506, Fluor yellow 221", text(detail, R.id.tvCarritoCodigoModelo));
        // XXL has 25 in stock: steps of the minimum order 10, the last step taking the stock.
        assertArrayEquals(new String[]{"0", "10", "20", "25"}, quantity(rows, 3, 3));
        assertTrue(row(rows, 3).startsWith("XXL 25 "));
        detail.findViewById(R.id.emergente).findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleUntil(() -> "The products have been added to the cart.".equals(message()));
        // The negative button keeps shopping, which closes the popup on the detail screen.
        press(AlertDialog.BUTTON_NEGATIVE);
        AppHost.idleUntil(() -> detail.findViewById(R.id.emergente) == null);

        // Added once more: the cart now holds more than the stock.
        detail.findViewById(R.id.loCarrito).performClick();
        // The popup is built again on each tap, so rows must be fetched anew.
        rows = popup(detail);
        quantity(rows, 3, 3);
        detail.findViewById(R.id.emergente).findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleUntil(() -> "The products have been added to the cart.".equals(message()));
        // After this second add of 25, the cart holds 50 of XXL against a stock of 25.
        press(AlertDialog.BUTTON_POSITIVE);
        CarritoActivity cart = AppHost.next(detail, CarritoActivity.class);
        ExpandableListView list = cart.findViewById(R.id.listaProductos);
        AppHost.idleUntil(() -> list.getExpandableListAdapter() != null && !line(list, "6506, Fluor yellow 221").isEmpty());
        assertEquals(List.of("XXL 50"), line(list, "6506, Fluor yellow 221"));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        press(AlertDialog.BUTTON_POSITIVE);

        // lModificar on the matching cart group opens the same popup on the cart screen, in update
        // mode.
        groupView(list, "6506, Fluor yellow 221").findViewById(R.id.lModificar).performClick();
        rows = popup(cart);
        View popup = cart.findViewById(R.id.emergente);
        assertEquals("Update cart", text(popup, R.id.tv_custom_btn));
        // In update mode the warehouse picker is hidden but still takes up space (INVISIBLE).
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.txtAlmacen).getVisibility());
        assertTrue(row(rows, 3).startsWith("XXL 50 "));
        popup.findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleFor(300);
        assertNotSame(warning, ShadowAlertDialog.getLatestAlertDialog());
        // The refusal is compared against the string resource itself rather than literal text.
        assertEquals(cart.getString(R.string.txt_superior_stock), message());
        press(AlertDialog.BUTTON_POSITIVE);

        // Picker value 2 selects 20 from 0, 10, 20, 25, which is within stock, so the update goes
        // through and the reloaded cart shows XXL 20.
        quantity(rows, 3, 2);
        popup.findViewById(R.id.v_custom_btn).performClick();
        AppHost.idleUntil(() -> "The cart has been updated.".equals(message()));
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the update restarts the cart activity, so assertions move to the new one.
        CarritoActivity reloaded = AppHost.next(cart, CarritoActivity.class);
        ExpandableListView again = reloaded.findViewById(R.id.listaProductos);
        AppHost.idleUntil(() -> again.getExpandableListAdapter() != null && !line(again, "6506, Fluor yellow 221").isEmpty());
        assertEquals(List.of("XXL 20"), line(again, "6506, Fluor yellow 221"));
    }

    @Test
    public void aRelatedModelWithoutTheChosenColourShowsItsModelPhoto() throws Exception {
        ModeloDetalleActivity detail = colourFirstModel("221");
        ViewGroup related = detail.findViewById(R.id.lProductosRelacionados).findViewById(R.id.seleccionPrincipal);
        // The related card's icon is the ImageView Glide loads into.
        ImageView softshell = related.getChildAt(0).findViewById(R.id.ivIcon);
        // DrawableImageViewTarget reads the Glide request stored on the view; its string names the
        // model's adult photo because the related model has no fluor yellow.
        assertTrue(String.valueOf(new DrawableImageViewTarget(softshell).getRequest())
                .contains("[model=" + AppHost.server().baseUrl() + "cdn/models/6505_adult.jpg,"));
    }

    static StartScreenActivity start() throws Exception {
        // Reaches the start screen through LoginTest's helper with the argument false.
        return LoginTest.start(false);
    }

    /** The first model of a colour chosen from the side menu's colours. */
    static ModeloDetalleActivity colourFirstModel(String colour) throws Exception {
        StartScreenActivity start = start();
        // The side menu's colour entry opens the colour list, then the named colour's card opens
        // its model list.
        menu(start, R.id.menu_lateral_color);
        ColorActivity colours = AppHost.next(start, ColorActivity.class);
        card(colours.findViewById(R.id.seleccionPrincipal), colour).performClick();
        return firstModel(AppHost.next(colours, ModeloActivity.class));
    }

    /** Start screen, a gender, then the first card of its model list. */
    static ModeloDetalleActivity genderFirstModel(String gender) throws Exception {
        StartScreenActivity start = start();
        card(start.findViewById(R.id.genero_lista), gender).performClick();
        return firstModel(AppHost.next(start, ModeloActivity.class));
    }

    /** The card of a list whose text reads the text, once laid out. */
    static View card(RecyclerView list, String text) {
        // A one-element array lets the lambda store the match, since a lambda cannot assign a
        // local variable; if several cards match, the last one wins.
        View[] found = new View[1];
        // The search runs inside the condition, so it repeats until a laid-out card shows the
        // text.
        AppHost.idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text.equals(text(list.getChildAt(i), R.id.ilTexto))) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static ModeloDetalleActivity firstModel(ModeloActivity list) {
        return model(list, 0);
    }

    /** Scrolls a model list to the card at the position and opens its detail. */
    static ModeloDetalleActivity model(ModeloActivity list, int position) {
        RecyclerView cards = list.findViewById(R.id.seleccionPrincipal);
        // Waits until the adapter has more items than position, so the scroll target exists.
        AppHost.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > position);
        cards.scrollToPosition(position);
        // A position has no view holder until it has been laid out, so the scroll is followed by a
        // wait for the holder.
        AppHost.idleUntil(() -> cards.findViewHolderForAdapterPosition(position) != null);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        ModeloDetalleActivity detail = AppHost.next(list, ModeloDetalleActivity.class);
        // A fixed pause lets the detail screen load before the caller reads it.
        AppHost.idleFor(500);
        return detail;
    }

    static void menu(BaseActivity screen, int entry) {
        // The side menu opens from the header button, and its entries can only be tapped once it
        // is open.
        screen.findViewById(R.id.menuCabecera).performClick();
        AppHost.idleFor(300);
        screen.findViewById(entry).performClick();
        AppHost.idleFor(300);
    }

    /** Types into the login sheet on top and taps its button. */
    static void logIn(String user, String password) {
        // Requiring the user field, not just any showing dialog, makes sure an older dialog still
        // on top doesn't receive the typing.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edtLoginUser) != null);
        LoginTest.type(ShadowDialog.getLatestDialog(), user, password);
    }

    /** Waits for the add-to-cart popup's sizes, read from the warehouses' stock. */
    static ListView popup(BaseActivity screen) {
        // The popup is ready only when its size list exists and the loading overlay is GONE, that
        // is, after the stock has arrived.
        AppHost.idleUntil(() -> screen.findViewById(R.id.lAddCarrito) != null
                && screen.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        return screen.findViewById(R.id.lAddCarrito);
    }

    static void warehouse(BaseActivity screen, int position) {
        screen.findViewById(R.id.rlAlmacen).performClick();
        AppHost.idleFor(300);
        // The warehouse choices come from a ListView inside the latest alert.
        ListView warehouses = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinAlmacen);
        // The click passes a row view the adapter built, and uses the position as the id as well.
        warehouses.performItemClick(warehouses.getAdapter().getView(position, null, warehouses), position, position);
        AppHost.idleFor(300);
    }

    /** Taps a size's quantity, picks the step in the picker and accepts; gives the steps shown. */
    static String[] quantity(ListView rows, int row, int step) {
        // A fresh row is built with getView, and tapping its quantity opens the picker alert.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.tvCarritoCantidad).performClick();
        AppHost.idleFor(300);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker number = picker.findViewById(R.id.pickerCantidad);
        // step is the picker's value; which quantity it means depends on the displayed values,
        // such as 3 giving 25 in the stock test.
        number.setValue(step);
        press(AlertDialog.BUTTON_POSITIVE);
        // The values are read after accepting, from the same picker object, so callers can check
        // the steps that were offered.
        return number.getDisplayedValues();
    }

    /** Size, quantity, unit price, total and stock of a popup row, as shown. */
    static String row(ListView rows, int row) {
        // Gives a row such as "S 12 5.67 € 68.04 € 240".
        View v = rows.getAdapter().getView(row, null, rows);
        return text(v, R.id.tvCarritoTalla) + " " + text(v, R.id.tvCarritoCantidad) + " " + text(v, R.id.tvCarritoPrecioUnidad)
                + " " + text(v, R.id.tvCarritoTotalTalla) + " " + text(v, R.id.tvCarritoStock);
    }

    static boolean isLine(View group, String model) {
        // Only Valencia lines match, so the same model and colour from another warehouse is
        // ignored.
        return text(group, R.id.tvCarritoCodigoModelo).equals(model) && text(group, R.id.tvCarritoAlmacen).equals("Valencia");
    }

    static View groupView(ExpandableListView list, String model) {
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            // Each group view is built fresh, with isExpanded true and no convertView; the first
            // match is returned, or null if none.
            View group = list.getExpandableListAdapter().getGroupView(i, true, null, list);
            if (isLine(group, model)) {
                return group;
            }
        }
        return null;
    }

    /** The sizes and quantities the cart screen shows for a model and colour from Valencia. */
    static List<String> line(ExpandableListView list, String model) {
        List<String> res = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // The loop condition checks the group before each child, so groups that don't match
            // add nothing.
            for (int j = 0; isLine(adapter.getGroupView(i, true, null, list), model) && j < adapter.getChildrenCount(i); j++) {
                View size = adapter.getChildView(i, j, false, null, list);
                // Only the digits of the quantity text are kept, so units or other symbols drop
                // out before the comparison.
                res.add(text(size, R.id.tvCarritoTalla) + " " + text(size, R.id.tvCarritoCantidad).replaceAll("\\D", ""));
            }
        }
        return res;
    }

    /**
     * Columns in the order the prices header shows them: size range, box, pack, unit.
     */
    static final int[] PRICE_ROW = {R.id.cantidadesPreciosNombre, R.id.cantidadesPreciosCaja, R.id.cantidadesPreciosPack, R.id.cantidadesPreciosUnidad};

    /** The rows of a RecyclerView, as laid out or else as its adapter binds them, each row's texts joined. */
    static List<String> items(View parent, int listId, int... ids) {
        // Assumes the list already has an adapter; parent scopes the lookup, since the adult and
        // child tables reuse the same ids.
        RecyclerView list = parent.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> res = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Positions that aren't laid out get a holder created and bound directly through the
            // adapter, so rows off screen are still read.
            if (holder == null) {
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // Texts are joined with single spaces, with none before the first.
                row.append(row.length() > 0 ? " " : "").append(text(holder.itemView, id));
            }
            res.add(row.toString());
        }
        return res;
    }

    /**
     * Returns the first direct child whose view under id reads the text, and fails the test if
     * there is none.
     */
    static View withText(ViewGroup group, int id, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.equals(text(group.getChildAt(i), id))) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    static List<String> texts(ListView list, int id) {
        List<String> res = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Builds every row through the adapter, so items past the visible rows are included.
        for (int i = 0; i < adapter.getCount(); i++) {
            res.add(text(adapter.getView(i, null, list), id));
        }
        return res;
    }

    static String text(View parent, int id) {
        // Assumes id names a TextView under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(BaseActivity screen, int id) {
        // Same lookup, on the activity's window.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when there is no alert or it isn't showing, which lets the polling conditions
        // compare against message() without checking first.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.biometricPie);
        return text == null ? null : text.getText().toString();
    }

    static void press(int button) {
        // Taps a button on the latest alert, then pauses so the click's effects can settle.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.idleFor(300);
    }
}
