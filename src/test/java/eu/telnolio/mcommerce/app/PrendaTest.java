/*
 * Checks the product-type screen against the catalogue the app downloads on first start. The test
 * launches the app, waits until the catalogue is stored, then opens PrendaActivity itself, because
 * no screen in the app starts it. It reads the family rows in order, taps the second one, and
 * checks the extras that ModeloActivity receives: the family code, the tapped row's description
 * and the title.
 */
package eu.telnolio.mcommerce.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.telnolio.mcommerce.AppHost;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.db.AccesoDB;

@RunWith(RobolectricTestRunner.class)
public class PrendaTest {

    @Test
    public void listsTheCatalogueFamiliesAndATapOpensTheFamilysModels() throws Exception {
        SplashScreenActivity splash = AppHost.launch();
        StartScreenActivity start = AppHost.next(splash, StartScreenActivity.class);
        // Waits until the catalogue is in the app's database, so the family list has data to show.
        AppHost.idleUntil(() -> AccesoDB.existeCatalogo(start.getApplication()));
        // Nothing in the app opens it: Android starts it by its manifest entry.
        shadowOf(start.getApplication()).checkActivities(true);
        // With activity checking on, this start fails unless the manifest declares PrendaActivity.
        start.startActivity(new Intent(start, PrendaActivity.class));
        PrendaActivity prendas = AppHost.next(start, PrendaActivity.class);
        // Gives the list time to load and lay out its rows before they are read.
        AppHost.idleFor(500);

        ListView lista = prendas.findViewById(R.id.seleccionPrincipal);
        List<String> filas = new ArrayList<>();
        // Only rows that are laid out count as children, so the assertion below also needs all
        // five families on screen.
        for (int i = 0; i < lista.getChildCount(); i++) {
            filas.add(((TextView) lista.getChildAt(i).findViewById(R.id.ilTexto)).getText().toString());
        }
        // The families of stubs/server/data/catalogue_en.txt, by description
        assertEquals(Arrays.asList("Jackets", "Polo shirts", "Sweatshirts", "T-shirts", "Vests"), filas);

        // Taps position 1, the second row, "Polo shirts", whose family code is checked as PO
        // below.
        lista.performItemClick(lista.getChildAt(1), 1, 1);
        ModeloActivity modelos = AppHost.next(prendas, ModeloActivity.class);
        Bundle datos = modelos.getIntent().getBundleExtra(BaseActivity.INTENT_EXTRA_COM);
        assertEquals("PO", datos.getString(BaseActivity.COM_FAMILIA));
        assertEquals("Polo shirts", datos.getString("posicionActualNavMap"));
        assertEquals("Product types", datos.getString(BaseActivity.TITULO_NAV_MAP));
    }
}
