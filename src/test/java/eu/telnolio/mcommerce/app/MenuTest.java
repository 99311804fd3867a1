/*
 * Robolectric tests of the side menu and the header that each screen shares: which screens they
 * open, what they pass in the intent extras, and how the login, the prices switch, the cart count
 * and the language choice change what is shown. They reuse LoginTest's start, menu, logIn, press
 * and text helpers; opened reads the next started intent and its extras bundle, and shows searches
 * a view tree for text. The hook before and after each test clears the login data and the stored
 * cart items. The cart-count test also fills the server's cart directly over HTTPS with its own
 * token, emptying it again in a finally block.
 */
package eu.telnolio.mcommerce.app;

import static eu.telnolio.mcommerce.app.LoginTest.logIn;
import static eu.telnolio.mcommerce.app.LoginTest.menu;
import static eu.telnolio.mcommerce.app.LoginTest.press;
import static eu.telnolio.mcommerce.app.LoginTest.start;
import static eu.telnolio.mcommerce.app.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    @After
    public void loggedOut() {
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
        // Cart items are cleared along with the login, so a count seen in the header comes only
        // from the test that set it.
        UtilApp.borrarItemsCarrito(RuntimeEnvironment.getApplication());
    }

    /** The extras of the screen the activity started, as navegarNuevaPantalla packs them. */
    private static Bundle opened(BaseActivity from, Class<?> screen) {
        // Each getNextStartedActivity call takes one recorded intent, so every tap is followed by
        // exactly one call in the tests that use this.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen's extras are packed as a single bundle under INTENT_EXTRA_COM, so each value
        // is read from that bundle and not from the intent.
        return intent.getBundleExtra(BaseActivity.INTENT_EXTRA_COM);
    }

    private static boolean shows(View view, String text) {
        // Text is matched with contains, so a label holding more than the wanted text still
        // counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The search is depth first through every child; for a view that is not a ViewGroup the
        // loop ends at once and the result is false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void productsSectionOpensItsListsAndTheOutletOnlyWhenLoggedIn() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_productos);
        // Tapping products expands its list, while the outlet stays hidden for a user who is not
        // logged in.
        assertEquals(View.VISIBLE, start.findViewById(R.id.desplegable_productos).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.lmenu_lateral_outlet).getVisibility());
        start.findViewById(R.id.menu_lateral_colecciones).performClick();
        AppHost.next(start, CategoriaActivity.class);
        start.findViewById(R.id.menu_lateral_genero).performClick();
        AppHost.next(start, GeneroActivity.class);
        start.findViewById(R.id.menu_lateral_tipo).performClick();
        AppHost.next(start, TipoActivity.class);
        start.findViewById(R.id.menu_lateral_color).performClick();
        ColorActivity colours = AppHost.next(start, ColorActivity.class);
        assertEquals(start.getString(R.string.subcategories_category_colours), text(colours, R.id.posicionActual));

        logIn(start, "bob@example.com", "bob-pass-2");
        start.findViewById(R.id.menu_lateral_outlet).performClick();
        // Once logged in the outlet entry opens the model list with the outlet flag set in the
        // extras.
        assertTrue(opened(start, ModeloActivity.class).getBoolean(BaseActivity.COM_OUTLET));
    }

    @Test
    public void shopSectionAndLoginLinksOpenWebPagesWithTitleAndUrl() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_ROLY);
        // The three arrays run in parallel: index i pairs an entry with its expected title and
        // page URL.
        int[] entries = {R.id.menu_lateral_aviso, R.id.menu_lateral_conocenos, R.id.menu_lateral_acercade};
        int[] titles = {R.string.menu_section_legal, R.string.cab_conocenos, R.string.menu_section_about};
        int[] urls = {R.string.url_aviso, R.string.url_conocenos, R.string.url_acercade};
        for (int i = 0; i < entries.length; i++) {
            start.findViewById(entries[i]).performClick();
            Bundle page = opened(start, WebActivity.class);
            assertEquals(start.getString(titles[i]), page.getString(BaseActivity.COM_TITULO_PANTALLA));
            assertEquals(start.getString(urls[i]), page.getString(BaseActivity.COM_IMAGE_URL));
        }
        menu(start, R.id.menu_lateral_login);
        // The reset-password link in the login sheet opens the web screen with its own title and
        // URL.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_reset_password).performClick();
        WebActivity web = AppHost.next(start, WebActivity.class);
        assertEquals(start.getString(R.string.login_pop_up_reset_password), text(web, R.id.cabeceraTitulo));
        assertEquals(start.getString(R.string.url_reset_login), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void helpShowsTheCataloguesTextForTheScreen() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_colecciones);
        CategoriaActivity categories = AppHost.next(start, CategoriaActivity.class);
        menu(categories, R.id.menu_lateral_ayuda);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        // The help dialog shows the catalogue's text for the current screen, found anywhere in its
        // window.
        assertTrue(shows(help.getWindow().getDecorView(), "Model list"));
        assertTrue(shows(help.getWindow().getDecorView(), "Tap a model to see its detail."));
        press(AlertDialog.BUTTON_POSITIVE);
        // The header's help shows the same text, then opens the search.
        categories.findViewById(R.id.icon_help_gris).performClick();
        // The header's help button opens a new dialog with the same text.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != help);
        assertTrue(shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Model list"));
    }

    @Test
    public void pricesSwitchIsKeptAndReloadsTheCart() throws Exception {
        StartScreenActivity start = start(false);
        logIn(start, "bob@example.com", "bob-pass-2");
        MaterialSwitch prices = start.findViewById(R.id.menu_lateral_tbPrecios);
        // Prices start switched on; one tap stores the setting off.
        assertTrue(prices.isChecked());
        prices.performClick();
        assertFalse(UtilApp.getMostrarPrecios(start));
        menu(start, R.id.rlMenuLateralCarrito);
        CarritoActivity cart = AppHost.next(start, CarritoActivity.class);
        MaterialSwitch cartPrices = cart.findViewById(R.id.menu_lateral_tbPrecios);
        // The cart screen's switch is read from the stored setting, so it starts off.
        assertFalse(cartPrices.isChecked());
        cartPrices.performClick();
        assertTrue(UtilApp.getMostrarPrecios(start));
        // Turning prices back on in the cart stores the setting, then finishes the cart and opens
        // a new one so it is shown again with the new setting.
        assertTrue(cart.isFinishing());
        AppHost.next(cart, CarritoActivity.class);
    }

    @Test
    public void homeAndBack() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_genero);
        GeneroActivity genders = AppHost.next(start, GeneroActivity.class);
        menu(genders, R.id.menu_lateral_inicio);
        // Home opens the start screen, and the header's back button finishes the screen.
        AppHost.next(genders, StartScreenActivity.class);
        genders.findViewById(R.id.volverCabecera).performClick();
        assertTrue(genders.isFinishing());
    }

    @Test
    public void headerCartCountFollowsTheLoginOnTheNextScreens() throws Exception {
        AppHost.server();
        String token = JsonParser.parseString(post("base/login", null, "userlogin=ana%40example.com&password=ana-pass-1"))
                .getAsJsonArray().get(0).getAsJsonObject().get("bearer").getAsString();
        post("carrito/clearshoppingcart", token, "");
        // The cart is emptied and then given one line of quantity 5 before the app logs in, as if
        // from another device.
        post("addcarrito/addshoppingcart", token, "[{\"storecode\":\"01\",\"itemcode\":\"65010101\",\"quantity\":5,\"isOutlet\":0}]");
        try {
            StartScreenActivity start = start(false);
            menu(start, R.id.menu_lateral_genero);
            GeneroActivity genders = AppHost.next(start, GeneroActivity.class);
            // Before login the header's cart count is hidden.
            assertEquals(View.GONE, genders.findViewById(R.id.loItemsCarrito).getVisibility());
            logIn(genders, "ana@example.com", "ana-pass-1");
            // The count reads 1 for one line of quantity 5, so it counts lines rather than units.
            assertEquals("1", text(genders, R.id.tvItemsCarrito));
            menu(genders, R.id.menu_lateral_color);
            ColorActivity colours = AppHost.next(genders, ColorActivity.class);
            assertEquals(View.VISIBLE, colours.findViewById(R.id.loItemsCarrito).getVisibility());
            assertEquals("1", text(colours, R.id.tvItemsCarrito));
            assertEquals("1", text(colours, R.id.tvMenuLateralItemsCarrito));
        } finally {
            // The server cart is emptied even when an assertion fails, so other tests and runs
            // find it empty.
            post("carrito/clearshoppingcart", token, "");
        }
    }

    /** A call to the shop's server from another device of the user. */
    private static String post(String path, String token, String body) throws Exception {
        // The base URL comes from the mcommerce.url system property, with /api/v2/ and the path
        // appended.
        HttpsURLConnection call = (HttpsURLConnection) new URL(System.getProperty("mcommerce.url") + "/api/v2/" + path).openConnection();
        call.setRequestMethod("POST");
        call.setDoOutput(true);
        // A body that starts with a bracket is sent as JSON; any other body is sent form-encoded.
        call.setRequestProperty("Content-Type", body.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
        // The login call passes no token, so no Authorization header is sent.
        if (token != null) {
            call.setRequestProperty("Authorization", "Bearer " + token);
        }
        call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request; HttpURLConnection throws here for an error
        // status, which fails the test.
        return new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void contactMailAndPhoneOpenTheirApps() throws Exception {
        StartScreenActivity start = start(false);
        logIn(start, "ana@example.com", "ana-pass-1");
        menu(start, R.id.rlMenuLateralCarrito);
        CarritoActivity cart = AppHost.next(start, CarritoActivity.class);
        // The contact's email is filled in after the cart has loaded, so the test waits for it
        // before tapping.
        AppHost.idleUntil(() -> text(cart, R.id.tvCarritoEmail).length() > 0);
        cart.findViewById(R.id.tvCarritoEmail).performClick();
        Intent mail = shadowOf(cart).getNextStartedActivity();
        // The email opens a SENDTO intent with a mailto address, and the phone opens the dialer
        // with a tel number.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:laura.perez@example.com", mail.getDataString());
        cart.findViewById(R.id.tvCarritoTelefono2).performClick();
        Intent phone = shadowOf(cart).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:+34 600 000 001", phone.getData().toString());
    }

    @Test
    public void choosingSpanishAsksThenReloadsTheCatalogueInItAndRestarts() throws Exception {
        StartScreenActivity start = start(false);
        start.findViewById(R.id.menuCabecera).performClick();
        Spinner languages = start.findViewById(R.id.spinIdioma);
        // The language spinner offers two entries, with English selected first.
        assertEquals(2, languages.getCount());
        assertEquals("English", ((TextView) languages.getSelectedView().findViewById(R.id.nombreIdioma)).getText());
        long now = SystemClock.uptimeMillis();
        // A touch is sent before setSelection so that the change comes after a touch on the
        // spinner, as a user's choice would.
        languages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        languages.setSelection(1);
        AppHost.idleFor(300);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Asked in Spanish first, then in English.
        assertTrue(shows(ask.getWindow().getDecorView(), "Cambiar el idioma a Español\n\n Change the language to Español"));
        assertEquals("Aceptar/ok", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancelar/cancel", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling returns the spinner to the first entry.
        assertEquals(0, languages.getSelectedItemPosition());

        languages.setSelection(1);
        AppHost.idleFor(300);
        // Accepting restarts the start screen with the database language set to es-ES.
        press(AlertDialog.BUTTON_POSITIVE);
        StartScreenActivity spanish = AppHost.next(start, StartScreenActivity.class);
        assertEquals("es-ES", UtilApp.getIdiomaBBDD(spanish));
        // The catalogue is reloaded in Spanish, so the test idles before checking its texts.
        AppHost.idleFor(1000);
        assertEquals(1, ((Spinner) spanish.findViewById(R.id.spinIdioma)).getSelectedItemPosition());
        assertTrue(shows(spanish.getWindow().getDecorView(), "Camisetas y polos"));
        // The screens' own texts follow: the header, and a model's detail.
        assertEquals("Menú", text(spanish, R.id.menuCabecera));
        assertEquals("Buscar", text(spanish, R.id.lupaCabecera));
        // The third gender entry opens a model list, and the first model's detail shows the cart
        // button and the colours title in Spanish.
        BrowsingTest.item(spanish, R.id.genero_lista, 2).performClick();
        ModeloDetalleActivity detail = DetailTest.firstModel(AppHost.next(spanish, ModeloActivity.class));
        assertTrue(shows(detail.findViewById(R.id.loCarrito), "Añadir al carrito"));
        assertEquals("Colores: ", BrowsingTest.text(detail.findViewById(R.id.listaColor), R.id.listaTitulo));
    }
}
