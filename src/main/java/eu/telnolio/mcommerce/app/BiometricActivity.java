/*
 * Shows a biometric prompt in one of two modes and acts on the result for a BaseActivity. In login
 * mode, a successful check signs in with the stored user's credentials. In registration mode, a
 * successful check saves the biometric user and moves on. Each entry method stores its arguments
 * in the fields, builds a BiometricManager with this instance as builder argument and callback,
 * and starts authentication. onAuthenticationSuccessful reads those fields later, so they must be
 * set before authenticate runs, and a null usuario is what selects the registration branch.
 */
package eu.telnolio.mcommerce.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import eu.telnolio.mcommerce.BiometricUtils.BiometricCallback;
import eu.telnolio.mcommerce.BiometricUtils.BiometricManager;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.dto.Usuario;
import eu.telnolio.mcommerce.util.UtilApp;

public class BiometricActivity extends AppCompatActivity implements BiometricCallback {

    /**
     * State shared between the two entry methods and the success callback; each entry call
     * overwrites it, so only the most recent prompt's values are used when authentication
     * succeeds.
     */
    protected Context context;
    protected Usuario usuario;
    protected BaseActivity activity;
    protected Bundle nuevoBundle;
    protected DialogInterface.OnClickListener onClickListenerCancelar;
    protected DialogInterface.OnClickListener onClickListener;

    //=======================================================================
    public void mostrarMensajeBiometrico(Context context, Usuario usuario, BaseActivity activity, Bundle nuevoBundle) {
    //=======================================================================

        //--- assign variables -----------------
        this.context = context;
        // usuario must be non-null here: its usuario field is read for the prompt subtitle, and a
        // non-null value sends a later success down the login branch.
        this.usuario = usuario;
        this.activity = activity;
        this.nuevoBundle = nuevoBundle;

        //--- assign listener ---------------------------------------------
        this.onClickListenerCancelar = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                //do nothing
            }
        };

        // In login mode the cancel listener does nothing, so cancelling leaves the user on the
        // current screen.
        BiometricManager.BiometricBuilder mBuilder = new BiometricManager.BiometricBuilder(this, onClickListenerCancelar);
        BiometricManager mBiometricManager =
                mBuilder.setTitle(getString(R.string.biometric_title))
                        .setSubtitle(usuario.usuario)
                        .setNegativeButtonText(getString(R.string.btn_dlg_cancelar))
                        .build();

        //start authentication
        mBiometricManager.authenticate(this);
    }

    //=======================================================================
    public void registrarUsuarioBiometrico(Context context, BaseActivity activity, Bundle nuevoBundle) {
    //=======================================================================

        //--- assign variables -----------------
        this.context = context;
        // Clearing usuario makes a later success take the registration branch, even if a login
        // prompt ran on this instance before.
        this.usuario = null;
        this.nuevoBundle = nuevoBundle;
        this.activity = activity;

        //--- assign listener ---------------------------------------------
        this.onClickListenerCancelar = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

                // Cancelling registration turns the biometric option off first, and the user still
                // reaches the next screen or a refreshed view.
                BaseActivity.switchBiometrico(false);

                // With a pending bundle the user goes on to that screen; without one, the current
                // user view is refreshed instead.
                if (nuevoBundle != null)
                    activity.navegarNuevaPantalla(nuevoBundle);
                else
                    activity.refrescarUsuario();
            }
        };

        BiometricManager.BiometricBuilder mBuilder = new BiometricManager.BiometricBuilder(this, onClickListenerCancelar);
        BiometricManager mBiometricManager =
                mBuilder.setTitle(getString(R.string.biometric_title))
                        .setNegativeButtonText(getString(R.string.btn_dlg_cancelar))
                        .build();

        //start authentication
        mBiometricManager.authenticate(this);
    }

    @Override
    public void onSdkVersionNotSupported() {

    }

    @Override
    public void onBiometricAuthenticationNotSupported() {

    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {

    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {

    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {

    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onAuthenticationCancelled() {

    }

    @Override
    public void onAuthenticationSuccessful() {

        if (usuario != null) {
            // Login reuses the credentials already held in usuario and passes the pending bundle
            // along. The progress indicator is started after the call is issued.
            activity.llamarWSLogin(usuario.usuario, usuario.password, nuevoBundle);
            activity.progess_login();
        } else {

            // On a successful registration the biometric user is saved, then the same
            // navigate-or-refresh rule as cancelling applies, but the option is not switched off.
            UtilApp.guardarUsuarioBiometrico(context);

            if (nuevoBundle != null)
                activity.navegarNuevaPantalla(nuevoBundle);
            else
                activity.refrescarUsuario();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

    }
}
