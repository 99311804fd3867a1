package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.data.db.AccesoDB;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartDownloadsTheCatalogueAndShowsTheStartScreen() throws Exception {
        SplashScreenActivity splash = AppHost.launch();
        StartScreenActivity start = AppHost.next(splash, StartScreenActivity.class);
        AppHost.idleUntil(() -> AccesoDB.existeCatalogo(start.getApplication()));
    }
}
