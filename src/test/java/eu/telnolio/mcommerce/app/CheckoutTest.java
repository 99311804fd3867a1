package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.Direccion;
import eu.telnolio.mcommerce.data.dto.EnviarAddCarritoREST;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.retrofit.RetrofitClient;
import eu.telnolio.mcommerce.util.UtilApp;
import okhttp3.OkHttpClient;
import stubpaypal.PayPalCheckout;

/**
 * Checkout from the cart: step 1 (addresses, payment type), step 2 (summary, confirming), the card
 * page (step 3) and PayPal, and the result. Each test logs in from the app's start, empties its
 * user's cart on the cart screen and puts 10 T-shirts in it with the app's AddShoppingCart call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CheckoutTest {

    private StartScreenActivity start;

    @Test
    public void stepOneTakesAddressesAndOnePaymentTypeAndHandsThemToStepTwo() throws Exception {
        Pago1Activity pago1 = checkout("ana@example.com", "ana-pass-1");
        ArrayList<String> rows = new ArrayList<>();
        for (Direccion d : pago1.direcciones) {
            rows.add(d.tipo + ":" + d.address);
        }
        assertEquals("[Delivery:Main warehouse, Delivery:Ruzafa shop, Delivery:Pick up in store, "
                + "Delivery:My own carrier, Invoice:Head office]", rows.toString());

        tap(row(pago1, "Main warehouse"));
        footer(pago1, R.id.v_custom_btn).performClick();
        assertEquals("Choose a delivery address.", message());

        // The agency row asks for the agency's name, then is the one delivery row chosen.
        tap(row(pago1, "My own carrier"));
        AlertDialog agencia = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) agencia.findViewById(R.id.etTexto)).setText("Transportes Sur");
        agencia.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        footer(pago1, R.id.v_custom_btn).performClick();
        assertEquals("Choose a payment method.", message());

        tap(footer(pago1, R.id.checkboxVisa));
        tap(footer(pago1, R.id.checkboxPaymentType));
        assertFalse(((android.widget.CheckBox) pago1.findViewById(R.id.checkboxVisa)).isChecked());
        footer(pago1, R.id.v_custom_btn).performClick();

        Pago2Activity pago2 = AppHost.next(pago1, Pago2Activity.class);
        assertEquals("My own carrier", text(pago2, R.id.tvEntrega));
        assertTrue(text(pago2, R.id.tvFacturacion).startsWith("Head office\nAvenida del Puerto 100"));
        assertTrue(((TextView) ((ViewGroup) pago2.findViewById(R.id.lLineas)).getChildAt(0)).getText().toString()
                .startsWith("Basic T-shirt\n10 M"));
        assertEquals("Bank transfer, 30 days", payment(pago2));
    }

    @Test
    public void transferCompletesTheOrderAndTheServerEmptiesTheCart() throws Exception {
        Pago2Activity pago2 = stepTwo("bob@example.com", "bob-pass-2", R.id.checkboxPaymentType);
        // 10 x 2.10, shipping 12.00 (under the free shipping amount), VAT 21%.
        AppHost.idleUntil(() -> text(pago2, R.id.tvTotalDato).length() > 0 && pago2.pdf != null);
        assertEquals("21.00 €", text(pago2, R.id.tvSubtotalDato));
        assertEquals("12.00 €", text(pago2, R.id.tvGastosDato));
        assertEquals("39.93 €", text(pago2, R.id.tvTotalDato));
        pago2.findViewById(R.id.tvCondiciones).performClick();
        Intent pdf = shadowOf(pago2).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith("/files/conditionssale_en.pdf"));

        pago2.findViewById(R.id.v_custom_btn).performClick();
        Pago4Activity pago4 = AppHost.next(pago2, Pago4Activity.class);
        assertEquals("Your order has been placed.", text(pago4, R.id.tvResultado));
        assertEquals("Mark Jones", text(pago4, R.id.tvComercial));
        assertEquals("Back to home", text(pago4, R.id.btn));

        pago4.findViewById(R.id.btn).performClick();
        StartScreenActivity home = AppHost.next(pago4, StartScreenActivity.class);
        openCart(home);
        AppHost.idleUntil(() -> "Your cart is empty.".equals(message()));
    }

    @Test
    public void cardPageEndsInItsResultWithBackAndMenuBlocked() throws Exception {
        Pago2Activity pago2 = stepTwo("ana@example.com", "ana-pass-1", R.id.checkboxVisa);
        // Step 2 names the method as step 1's row does, not by the server's key.
        assertEquals("Credit card", payment(pago2));
        pago2.findViewById(R.id.v_custom_btn).performClick();
        Pago3Activity pago3 = AppHost.next(pago2, Pago3Activity.class);

        pago3.onBackPressed();
        assertEquals("You cannot go back while the payment is being processed.", message());
        ShadowDialog.getLatestDialog().dismiss();
        pago3.findViewById(R.id.menuCabecera).performClick();
        assertEquals("You cannot go back while the payment is being processed.", message());
        assertFalse(pago3.isFinishing());

        // No card is charged here: the page ends with the cancelled payment, and the cart stays.
        Pago4Activity pago4 = payOnCardPage(pago3);
        assertEquals("Please try again.", text(pago4, R.id.tvResultado));
        assertEquals("The payment was cancelled.", text(pago4, R.id.tvResultadoGris));
        assertEquals("Try again", text(pago4, R.id.btn));
        pago4.findViewById(R.id.btn).performClick();
        CarritoActivity cart = AppHost.next(pago4, CarritoActivity.class);

        // Paid when a test says so: the order is completed.
        AppHost.server().setPaid(true, false);
        try {
            pago2 = stepTwo(cart, R.id.checkboxVisa);
            pago2.findViewById(R.id.v_custom_btn).performClick();
            pago4 = payOnCardPage(AppHost.next(pago2, Pago3Activity.class));
        } finally {
            AppHost.server().setPaid(false, false);
        }
        assertTrue(text(pago4, R.id.tvResultado).startsWith("Your payment has been completed."));
        assertEquals("Back to home", text(pago4, R.id.btn));
        // The card page gives no receipt's address: tapping its link opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pago4.findViewById(R.id.tvResultado).performClick();
        assertNull(shadowOf(pago4).getNextStartedActivity());
    }

    @Test
    public void backFromStepTwoAnAddressTappedBeforeTheAddressesComeAgain() throws Exception {
        // Bob's cart: the payment type chosen here stays on it at the server, and ana's test expects none.
        Pago1Activity pago1 = checkout("bob@example.com", "bob-pass-2");
        View depot = row(pago1, "Leeds depot");
        tap(footer(pago1, R.id.checkboxPaymentType));
        footer(pago1, R.id.v_custom_btn).performClick();
        Pago2Activity pago2 = AppHost.next(pago1, Pago2Activity.class);
        AppHost.leave(pago1);

        // Back on step 1, which asks for its addresses again: a row tapped before they come.
        pago2.onBackPressed();
        AppHost.comeBack(pago1);
        depot.performClick();
        CartTest.settle();
        assertEquals(3, pago1.direcciones.size());
    }

    @Test
    public void theResultScreenRecreatedShowsTheSameResult() throws Exception {
        Pago2Activity pago2 = stepTwo("bob@example.com", "bob-pass-2", R.id.checkboxPayPal);
        pago2.findViewById(R.id.v_custom_btn).performClick();
        Pago4Activity pago4 = AppHost.next(pago2, Pago4Activity.class);
        Bundle saved = new Bundle();
        pago4.onSaveInstanceState(saved);

        // Turned, or brought back after Android ended the app: the saved state holds no result.
        Pago4Activity again = Robolectric.buildActivity(Pago4Activity.class, pago4.getIntent()).setup(saved).get();
        assertEquals("The payment was cancelled.", text(again, R.id.tvResultadoGris));
        again.onBackPressed();
        AppHost.next(again, CarritoActivity.class);
    }

    @Test
    public void payPalFinishesTheOrderOnlyWhenPaid() throws Exception {
        // PayPal's checkout answers not paid: nothing is finished, the payment shows cancelled.
        Pago2Activity pago2 = stepTwo("bob@example.com", "bob-pass-2", R.id.checkboxPayPal);
        assertEquals("PayPal", payment(pago2));
        pago2.findViewById(R.id.v_custom_btn).performClick();
        Pago4Activity pago4 = AppHost.next(pago2, Pago4Activity.class);
        assertEquals("The payment was cancelled.", text(pago4, R.id.tvResultadoGris));

        try {
            payPalPaid(true);
            // Approved at PayPal, but the shop's server can't capture it: a failed order.
            pago4.findViewById(R.id.btn).performClick();
            pago2 = stepTwo(AppHost.next(pago4, CarritoActivity.class), R.id.checkboxPayPal);
            pago2.findViewById(R.id.v_custom_btn).performClick();
            pago4 = AppHost.next(pago2, Pago4Activity.class);
            assertEquals("Your order could not be placed.", text(pago4, R.id.tvResultado));

            AppHost.server().setPaid(false, true);
            pago4.findViewById(R.id.btn).performClick();
            pago2 = stepTwo(AppHost.next(pago4, CarritoActivity.class), R.id.checkboxPayPal);
            pago2.findViewById(R.id.v_custom_btn).performClick();
            pago4 = AppHost.next(pago2, Pago4Activity.class);
        } finally {
            payPalPaid(false);
            AppHost.server().setPaid(false, false);
        }
        assertEquals("Your order has been placed.", text(pago4, R.id.tvResultado));
    }

    // ------------------------------------------------------------------ the way there

    /** From the app's start to step 1 with 10 T-shirts in the user's cart. */
    private Pago1Activity checkout(String user, String password) throws Exception {
        // A phone without fingerprint: the login goes on without offering it.
        start = LoginTest.start(false);

        start.findViewById(R.id.menu_lateral_login).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        LoginTest.type(sheet, user, password);
        AppHost.idleUntil(() -> !sheet.isShowing());

        CarritoActivity cart = openCart(start);
        cart.findViewById(R.id.btnBorrarCarrito).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> "The cart has been emptied.".equals(message()));

        ArrayList<EnviarAddCarritoREST> lines = new ArrayList<>();
        EnviarAddCarritoREST line = new EnviarAddCarritoREST();
        line.storecode = "01";
        line.itemcode = "65010102";
        line.quantity = 10;
        line.price = "2.10";
        lines.add(line);
        new RESTLlamadaRespuesta(start, "AddShoppingCart", lines);
        OkHttpClient client = (OkHttpClient) RetrofitClient.getRetrofitInstance().callFactory();
        AppHost.idleUntil(() -> client.dispatcher().runningCallsCount() == 0);
        return stepOne(openCart(start));
    }

    /** The cart's checkout, once the cart has come. */
    private static Pago1Activity stepOne(CarritoActivity cart) {
        ExpandableListView lista = cart.findViewById(R.id.listaProductos);
        AppHost.idleUntil(() -> lista.getExpandableListAdapter() != null && lista.getExpandableListAdapter().getGroupCount() > 0);
        cart.findViewById(R.id.v_custom_btn).performClick();
        Pago1Activity pago1 = AppHost.next(cart, Pago1Activity.class);
        AppHost.idleUntil(() -> pago1.lvDireccion.getAdapter() != null);
        TextView transfer = (TextView) footer(pago1, R.id.checkboxPaymentType_Text);
        AppHost.idleUntil(() -> transfer.getText().length() > 0);
        return pago1;
    }

    private Pago2Activity stepTwo(String user, String password, int payment) throws Exception {
        return stepTwo(null, user, password, payment);
    }

    private Pago2Activity stepTwo(CarritoActivity cart, int payment) throws Exception {
        return stepTwo(cart, null, null, payment);
    }

    /** Step 1 with its preselected addresses and the payment type tapped, to step 2. */
    private Pago2Activity stepTwo(CarritoActivity cart, String user, String password, int payment) throws Exception {
        Pago1Activity pago1 = cart == null ? checkout(user, password) : stepOne(cart);
        android.widget.CheckBox box = (android.widget.CheckBox) footer(pago1, payment);
        if (!box.isChecked()) {
            tap(box);
        }
        footer(pago1, R.id.v_custom_btn).performClick();
        return AppHost.next(pago1, Pago2Activity.class);
    }

    /** The payment method that step 2 shows, once its cart has come. */
    private static String payment(Pago2Activity pago2) {
        AppHost.idleUntil(() -> text(pago2, R.id.tvTotalDato).length() > 0);
        return text(pago2, R.id.tvPago);
    }

    /** The cart screen, once its cart has come. */
    private static CarritoActivity openCart(StartScreenActivity from) {
        from.findViewById(R.id.rlMenuLateralCarrito).performClick();
        CarritoActivity cart = AppHost.next(from, CarritoActivity.class);
        ExpandableListView lista = cart.findViewById(R.id.listaProductos);
        AppHost.idleUntil(() -> lista.getExpandableListAdapter() != null);
        return cart;
    }

    /**
     * The host's part of the card page, which a WebView here doesn't run: the script's form posted
     * to the gateway, its redirects followed, and the pages' ends handed to the app's WebViewClient.
     */
    private static Pago4Activity payOnCardPage(Pago3Activity pago3) throws Exception {
        WebView web = pago3.findViewById(R.id.webview);
        String script = shadowOf(web).getLastLoadDataWithBaseURL().data;
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(script);
        assertTrue(action.find());
        StringBuilder form = new StringBuilder();
        Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(script);
        while (input.find()) {
            form.append(form.length() > 0 ? "&" : "").append(input.group(1)).append('=')
                    .append(URLEncoder.encode(input.group(2), StandardCharsets.UTF_8));
        }
        HttpURLConnection page = (HttpURLConnection) new URL(action.group(1)).openConnection();
        page.setDoOutput(true);
        page.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        page.getInputStream().close();

        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getURL().toString());
        return AppHost.next(pago3, Pago4Activity.class);
    }

    /** Only tests set PayPal's checkout stand-in to paid. */
    private static void payPalPaid(boolean paid) throws Exception {
        Field field = PayPalCheckout.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    // ------------------------------------------------------------------ looking and tapping

    /** The check box of an address row, scrolled into view. */
    private static View row(Pago1Activity pago1, String address) {
        for (int i = 0; i < pago1.direcciones.size(); i++) {
            if (address.equals(pago1.direcciones.get(i).address)) {
                pago1.lvDireccion.setSelection(i);
                AppHost.idleFor(100);
            }
        }
        for (int i = 0; i < pago1.lvDireccion.getChildCount(); i++) {
            View row = pago1.lvDireccion.getChildAt(i);
            TextView name = row.findViewById(R.id.tvSubCabecera);
            if (name != null && address.equals(name.getText().toString())) {
                return row.findViewById(R.id.checkbox);
            }
        }
        throw new AssertionError("no row " + address);
    }

    /** A view of step 1's footer (reference, payment types, buttons), scrolled into view. */
    private static View footer(Pago1Activity pago1, int id) {
        pago1.lvDireccion.setSelection(pago1.lvDireccion.getCount() - 1);
        AppHost.idleFor(100);
        return pago1.findViewById(id);
    }

    private static void tap(View view) {
        view.performClick();
        AppHost.idleFor(100);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the message showing (UtilApp.mostrarMensaje), or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.biometricPie);
        return text == null ? null : text.getText().toString();
    }
}
