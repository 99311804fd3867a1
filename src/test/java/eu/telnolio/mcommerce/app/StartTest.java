/*
 * Runs the app's start-up path against the stub server. It covers the first download of the
 * catalogue, the splash video after the app leaves and comes back, and both kinds of maintenance
 * notice. The maintenance tests change the server's state and reset it in a finally block so later
 * tests see a normal server. While a notice is up, the splash starts no screen until the user
 * answers it.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowDialog;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartDownloadsTheCatalogueAndShowsTheStartScreen() throws Exception {
        SplashScreenActivity splash = AppHost.launch();
        StartScreenActivity start = AppHost.next(splash, StartScreenActivity.class);
        // The catalogue is stored before the loading dialog is checked, so the latest dialog is
        // taken to be the loading one.
        AppHost.idleUntil(() -> AccesoDB.existeCatalogo(start.getApplication()));
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.idleUntil(() -> !loading.isShowing());
        RecyclerView banners = start.findViewById(R.id.coleccion_recycler_view);
        // The banners come from downloaded data, so a non-empty list shows the download was used.
        assertTrue(banners.getAdapter().getItemCount() > 0);
        // Firebase can't be reached: Remote Config keeps the app's defaults.
        assertEquals(70, FirebaseRemoteConfig.getInstance().getDouble("android_ultima_version_forzada_id"), 0);
        String cdn = AppHost.server().baseUrl() + "cdn/";
        // The saved CDN address is the stub server's base URL with "cdn/" added, and the test
        // waits until it is stored in the "perfil" preferences.
        AppHost.idleUntil(() -> cdn.equals(start.getSharedPreferences("perfil", Context.MODE_PRIVATE).getString("cdn", null)));
    }

    @Test
    public void leavingAndComingBackAfterTheVideoEndedDoesNotPlayItAgain() throws Exception {
        SplashScreenActivity splash = AppHost.launch();
        VideoView video = splash.findViewById(R.id.videoView);
        // It has ended: on a phone it no longer plays.
        video.stopPlayback();
        // Leaving and coming back must not restart the stopped video, which stays in the STOP
        // state.
        AppHost.leave(splash);
        AppHost.comeBack(splash);
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        // The splash still moves on to the start screen afterwards.
        AppHost.next(splash, StartScreenActivity.class);
    }

    @Test
    public void maintenanceWithAccessShowsTheMessageThenGoesOn() throws Exception {
        // Maintenance on, access allowed, with a message to show.
        AppHost.server().setMaintenance(true, true, "Back at noon");
        try {
            SplashScreenActivity splash = AppHost.launch();
            AppHost.idleUntil(() -> splash.findViewById(R.id.emergente).getVisibility() == View.VISIBLE);
            assertEquals("Back at noon", ((TextView) splash.findViewById(R.id.textEmergente)).getText().toString());
            // Nothing opens while the notice waits for an answer.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            Button accept = splash.findViewById(R.id.btnEmergenteArriba);
            assertEquals(splash.getString(R.string.btn_dlg_aceptar), accept.getText().toString());
            accept.performClick();
            AppHost.next(splash, StartScreenActivity.class);
        } finally {
            AppHost.server().setMaintenance(false, true, "");
        }
    }

    @Test
    public void maintenanceWithoutAccessOnlyClosesTheApp() throws Exception {
        // With access denied and an empty message, the app's default text is shown instead.
        AppHost.server().setMaintenance(true, false, "");
        try {
            SplashScreenActivity splash = AppHost.launch();
            AppHost.idleUntil(() -> splash.findViewById(R.id.emergente).getVisibility() == View.VISIBLE);
            assertEquals(splash.getString(R.string.mensaje_startMessageDefault),
                    ((TextView) splash.findViewById(R.id.textEmergente)).getText().toString());
            // Only one button remains, which closes the app.
            assertEquals(View.GONE, splash.findViewById(R.id.btnEmergenteAbajo).getVisibility());
            Button close = splash.findViewById(R.id.btnEmergenteArriba);
            assertEquals(splash.getString(R.string.close_button) + " App", close.getText().toString());
            close.performClick();
            // Closing finishes the splash without opening the start screen.
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).peekNextStartedActivity());
        } finally {
            AppHost.server().setMaintenance(false, true, "");
        }
    }
}
