/*
 * Shows the page at the inherited imageUrlActual in a WebView with JavaScript on, and blocks link
 * navigation inside it. The view is found and set up in onCreate; onStart loads the URL on each
 * start and then records "false" through UtilApp.guardarConfiguracionIdiomaInicio.
 */
package eu.telnolio.mcommerce.app;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.util.UtilApp;

public class WebActivity extends BaseActivity {

    private WebView web;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        onCreateBaseActivity(savedInstanceState);
        web = findViewById(R.id.webview);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        web.loadUrl(imageUrlActual);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {
                // Returning true tells the WebView the app handled the request; since nothing is
                // done, tapped links leave the page as it is.
                return true;
            }
        });
        UtilApp.guardarConfiguracionIdiomaInicio(this, "false");
    }
}
