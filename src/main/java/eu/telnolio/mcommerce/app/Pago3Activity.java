package eu.telnolio.mcommerce.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

/**
 * Checkout step three: the card payment page, opened by Pago2Activity.navegarPaso3 with the TPV
 * script and ending in navegarPaso4 with one of the TPV_* codes. The back key, the back arrow and
 * the menu are blocked here (see BaseActivity).
 */
public class Pago3Activity extends BaseActivity {

    private WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pago3);
        onCreateBaseActivity(savedInstanceState);

        Bundle params = savedInstanceState;
        if (params == null) {
            params = this.getIntent().getBundleExtra("intentcom");
        }

        if (!UtilApp.stringNoNula(tituloPantallaActual)) {
            View incCabecera = findViewById(R.id.incCabecera);
            TextView cabeceraTitulo = incCabecera.findViewById(R.id.cabeceraTitulo);
            if (cabeceraTitulo != null) {
                cabeceraTitulo.setText(R.string.cab_pedido);
            }
        }

        web = findViewById(R.id.webview);
        WebSettings webSettings = web.getSettings();
        // The script is a form that the page posts to the card gateway by JavaScript.
        webSettings.setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The gateway's last page carries the result in Ds_Response (one of the TPV_*
                // codes). Pages without it (the script's own, about:blank) are the way there.
                Uri uri = Uri.parse(url);
                String codigo = uri.isHierarchical() ? uri.getQueryParameter("Ds_Response") : null;
                if (UtilApp.stringNoNula(codigo)) {
                    navegarPaso4(codigo);
                }
            }
        });
        // Loaded once: loading it again would post the payment again.
        web.loadDataWithBaseURL(null, params.getString(COM_COLECCION), "text/html", "UTF-8", null);
    }
}
