/*
 * Robolectric tests of password login, logout, session expiry and fingerprint enrolment, run
 * through the side menu as a user would. start launches the splash screen, sets whether the shadow
 * biometric manager can authenticate, then waits for the catalogue to be stored and its loading
 * dialog to close; menu, sheet, type and press then act on the screen or on the newest dialog. The
 * hook before and after each test clears the login data that UtilApp keeps across tests. The
 * static helpers are also imported by other test classes, so changing their waits affects those
 * tests too.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.hardware.biometrics.BiometricManager;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.util.UtilApp;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The app's static caches outlive a test's app: each test starts (and leaves) it logged out. */
    @Before
    @After
    public void loggedOut() {
        // Clearing the stored login both before and after means a failed test cannot leave the
        // next one logged in.
        UtilApp.eliminarDatosLogin(RuntimeEnvironment.getApplication());
    }

    static StartScreenActivity start(boolean fingerprint) throws Exception {
        SplashScreenActivity splash = AppHost.launch();
        // The biometric flag is set on the splash screen before the start screen is reached, so
        // the login sheet later sees it.
        ShadowBiometricManager biometrics = Shadow.extract(splash.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(fingerprint);
        StartScreenActivity start = AppHost.next(splash, StartScreenActivity.class);
        // The screen is the user's once the catalogue's full-screen loading dialog has gone.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Waiting on the catalogue alone could leave the loading dialog as the latest dialog;
        // waiting for it to close as well means later getLatestDialog calls find the login sheet.
        AppHost.idleUntil(() -> AccesoDB.existeCatalogo(start.getApplication()) && !loading.isShowing());
        return start;
    }

    /** Taps a side menu entry as the user does: the header's menu button, then the entry. */
    static void menu(BaseActivity screen, int entry) {
        screen.findViewById(R.id.menuCabecera).performClick();
        // Each tap is followed by an idle so work the tap posts has run before the next tap or
        // assertion.
        AppHost.idleFor(300);
        screen.findViewById(entry).performClick();
        AppHost.idleFor(300);
    }

    static Dialog sheet() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Checking for the user field confirms that the latest dialog is the login sheet and not
        // some other dialog.
        assertTrue(sheet.findViewById(R.id.edtLoginUser) != null);
        return sheet;
    }

    static void type(Dialog sheet, String user, String password) {
        ((TextView) sheet.findViewById(R.id.edtLoginUser)).setText(user);
        ((TextView) sheet.findViewById(R.id.edtLoginPass)).setText(password);
        // The custom button submits the typed user and password.
        sheet.findViewById(R.id.v_custom_btn).performClick();
    }

    /** Logs in from the menu of the screen and waits until the menu offers the logout. */
    static void logIn(BaseActivity screen, String user, String password) {
        menu(screen, R.id.menu_lateral_login);
        type(sheet(), user, password);
        // The menu shows the logout once the app no longer reports the user as unidentified, so
        // this wait marks a finished login.
        AppHost.idleUntil(() -> !UtilApp.usuarioNoIdentificado(screen));
    }

    /** Taps a button of the dialog on top, as the user does. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppHost.idleFor(100);
    }

    static String text(BaseActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordLoginShowsProgressThenRefreshesMenuAndKeepsTheToken() throws Exception {
        StartScreenActivity start = start(false);
        assertEquals(View.GONE, start.findViewById(R.id.lmenu_lateral_outlet).getVisibility());
        menu(start, R.id.menu_lateral_login);
        Dialog sheet = sheet();
        type(sheet, "ana@example.com", "ana-pass-1");
        // Right after submitting, the button swaps its label for a progress bar while the login
        // runs.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.pb_custom_btn).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_custom_btn).getVisibility());

        // The currency comes from a call that needs the token the login kept.
        AppHost.idleUntil(() -> !sheet.isShowing() && "€".equals(UtilApp.getMoneda(start)));
        // Once logged in, the menu's login entry reads as logout and shows the user, and the cart,
        // prices and outlet entries appear.
        assertEquals(start.getString(R.string.menu_section_logout), text(start, R.id.menu_lateral_login_texto));
        assertEquals("ana@example.com", text(start, R.id.menu_lateral_login_usuario));
        assertEquals(View.VISIBLE, start.findViewById(R.id.rlMenuLateralCarrito).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.menu_lateral_rlPrecios).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.lmenu_lateral_outlet).getVisibility());
        // The favourites count shows zero in parentheses for this user.
        assertEquals("(0)", text(start, R.id.tvItemsFavoritos));
    }

    @Test
    public void loginRejectsEmptyFieldsAndAWrongPassword() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_login);
        Dialog sheet = sheet();
        // A user made only of a space, with some password, gets the email field's error; a valid
        // user with an empty password gets the password field's error.
        type(sheet, " ", "x");
        assertEquals(start.getString(R.string.login_pop_up_email_error), ((TextInputLayout) sheet.findViewById(R.id.emailLayout)).getError());
        type(sheet, "ana@example.com", "");
        assertEquals(start.getString(R.string.login_pop_up_password_error), ((TextInputLayout) sheet.findViewById(R.id.passwordLayout)).getError());

        // Another user's password is refused by the server, so the test waits for the error alert,
        // whose text is in the biometricPie view.
        type(sheet, "ana@example.com", "bob-pass-2");
        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.dlg_error_login), text(error, R.id.biometricPie));
        press(AlertDialog.BUTTON_POSITIVE);
        AppHost.idleUntil(() -> !sheet.isShowing());
        // After the error is dismissed the sheet closes and the user is still logged out.
        assertTrue(UtilApp.usuarioNoIdentificado(start));
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void favouritesAskForLoginFirstThenOpen() throws Exception {
        StartScreenActivity start = start(false);
        menu(start, R.id.menu_lateral_favorito);
        // No screen is started before logging in: the favourites entry opened the login sheet
        // instead.
        assertNull(shadowOf(start).getNextStartedActivity());
        type(sheet(), "bob@example.com", "bob-pass-2");
        // After a login the pending favourites screen opens.
        PedidoFavoritoActivity favourites = AppHost.next(start, PedidoFavoritoActivity.class);
        // Logged in, the cart opens at once.
        menu(favourites, R.id.rlMenuLateralCarrito);
        AppHost.next(favourites, CarritoActivity.class);
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        StartScreenActivity start = start(false);
        logIn(start, "ana@example.com", "ana-pass-1");
        menu(start, R.id.menu_lateral_login);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.txt_logout), text(ask, R.id.biometricPie));
        // Logout is confirmed first; the negative button keeps the session.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(UtilApp.usuarioNoIdentificado(start));

        menu(start, R.id.menu_lateral_login);
        press(AlertDialog.BUTTON_POSITIVE);
        // The positive button logs out and restarts the start screen.
        assertTrue(UtilApp.usuarioNoIdentificado(start));
        AppHost.next(start, StartScreenActivity.class);
    }

    @Test
    public void sessionEndsTenMinutesAfterTheLastScreen() throws Exception {
        StartScreenActivity start = start(false);
        logIn(start, "ana@example.com", "ana-pass-1");
        // Nine minutes since the last screen is still within the session, so opening another
        // screen keeps the user logged in.
        minutesPassed(9);
        menu(start, R.id.menu_lateral_genero);
        GeneroActivity genders = AppHost.next(start, GeneroActivity.class);
        assertFalse(UtilApp.usuarioNoIdentificado(start));

        // Ten minutes back ends the session when the next screen starts, which logs the user out
        // and returns to the start screen.
        minutesPassed(10);
        menu(genders, R.id.menu_lateral_color);
        ColorActivity colours = AppHost.next(genders, ColorActivity.class);
        assertTrue(UtilApp.usuarioNoIdentificado(start));
        AppHost.next(colours, StartScreenActivity.class);
    }

    /** Sets the last screen start the given minutes back, as if they had passed. */
    private static void minutesPassed(int minutes) throws Exception {
        Field hora = UtilApp.class.getDeclaredField("horaLogin");
        hora.setAccessible(true);
        // The private static horaLogin is written by reflection in milliseconds; for 10 minutes it
        // becomes now minus 600000, and the long factor keeps the product in long arithmetic.
        hora.set(null, System.currentTimeMillis() - minutes * 60000L);
    }

    @Test
    public void fingerprintEnrolmentAfterPasswordLoginThenFingerprintLogin() throws Exception {
        StartScreenActivity start = start(true);
        menu(start, R.id.menu_lateral_login);
        Dialog sheet = sheet();
        // The fingerprint section is shown because the biometric manager was told it can
        // authenticate.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearBiometric).getVisibility());
        type(sheet, "ana@example.com", "ana-pass-1");
        AppHost.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // After a password login the enrolment prompt appears; succeeding stores the user for
        // later fingerprint logins.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idleUntil(() -> !sheet.isShowing());
        assertEquals("ana@example.com", UtilApp.recuperarUsuarioBiometrico(start).usuario);

        menu(start, R.id.menu_lateral_login);
        // Logging out restarts the start screen, while the enrolled user stays stored for the
        // fingerprint login below.
        press(AlertDialog.BUTTON_POSITIVE);
        StartScreenActivity again = AppHost.next(start, StartScreenActivity.class);
        // The sheet opens with the fingerprint prompt on top; the finger logs in.
        menu(again, R.id.menu_lateral_login);
        // Reopening the login shows the prompt at once; its success submits the sheet, which shows
        // the progress bar until the login completes.
        AppHost.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        AppHost.idleFor(100);
        assertEquals(View.VISIBLE, sheet().findViewById(R.id.pb_custom_btn).getVisibility());
        AppHost.idleUntil(() -> !UtilApp.usuarioNoIdentificado(again));
        assertEquals("ana@example.com", text(again, R.id.menu_lateral_login_usuario));
    }

    @Test
    public void cancellingTheEnrolmentGoesOnWithoutFingerprint() throws Exception {
        StartScreenActivity start = start(true);
        menu(start, R.id.menu_lateral_favorito);
        type(sheet(), "bob@example.com", "bob-pass-2");
        AppHost.idleUntil(() -> ShadowBiometricPrompt.getCurrentPrompt() != null);
        // The negative button's error cancels enrolment, yet the login goes on to the favourites
        // screen and no fingerprint user is stored.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, "Cancel");
        AppHost.next(start, PedidoFavoritoActivity.class);
        assertNull(UtilApp.recuperarUsuarioBiometrico(start));
    }
}
