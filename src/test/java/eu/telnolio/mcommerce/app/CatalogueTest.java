/*
 * Robolectric tests of the catalogue download. The start screen shows a loading dialog while it
 * downloads, the side menu's update item downloads again, and a failed download offers a retry.
 * Progress is read from the dialogs ShadowDialog records, from the timestamp
 * UtilApp.ultimaActualizacionApp returns, and from AccesoDB.existeCatalogo.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;
import eu.telnolio.mcommerce.util.UtilApp;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void sideMenuUpdateReloadsTheCatalogue() throws Exception {
        StartScreenActivity start = AppHost.next(AppHost.launch(), StartScreenActivity.class);
        // The latest dialog at launch is the loading dialog, and its closing marks the first
        // download as done.
        Dialog first = ShadowDialog.getLatestDialog();
        AppHost.idleUntil(() -> !first.isShowing());
        long loaded = UtilApp.ultimaActualizacionApp(start);

        start.findViewById(R.id.menuCabecera).performClick();
        start.findViewById(R.id.menu_lateral_actualizar).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The update opens a new dialog instead of reusing the first one.
        assertNotSame(first, loading);
        assertTrue(loading.isShowing());
        AppHost.idleUntil(() -> !loading.isShowing());
        // A timestamp later than the recorded one shows the catalogue was downloaded again.
        assertTrue(UtilApp.ultimaActualizacionApp(start) > loaded);
        assertTrue(AccesoDB.existeCatalogo(start));
    }

    @Test
    public void failedDownloadShowsTheErrorAndTryAgainRetries() throws Exception {
        // The switch lives on the shared server, so the finally block turns it off even when an
        // assertion fails, and later tests' downloads still work.
        AppHost.server().setCatalogueFails(true);
        try {
            StartScreenActivity start = AppHost.next(AppHost.launch(), StartScreenActivity.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            Button tryAgain = loading.findViewById(R.id.btnEmergenteArriba);
            AppHost.idleUntil(() -> tryAgain.getVisibility() == View.VISIBLE);
            assertEquals(start.getString(R.string.txt_without_catalog_error),
                    ((TextView) loading.findViewById(R.id.textLoading)).getText().toString());
            assertEquals(start.getString(R.string.btn_try_again), tryAgain.getText().toString());
            // On failure only the upper button is offered.
            assertEquals(View.GONE, loading.findViewById(R.id.btnEmergenteAbajo).getVisibility());

            AppHost.server().setCatalogueFails(false);
            tryAgain.performClick();
            // Trying again starts a fresh start screen, which downloads from the server that now
            // answers.
            StartScreenActivity again = AppHost.next(start, StartScreenActivity.class);
            AppHost.idleUntil(() -> AccesoDB.existeCatalogo(again));
        } finally {
            AppHost.server().setCatalogueFails(false);
        }
    }
}
