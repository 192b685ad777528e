package com.gallavio.android.activities;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.Service;

/**
 * The authorization page of a service (SERVICE_AUTHENTICATOR_SCREEN_ID, extra SERVICE_NAME_PARAM),
 * shown from the service's authorization url in a web view. The page comes back to CALLBACK_URL:
 * with "result=ok" the screen ends with RESULT_OK, else it is cancelled.
 */
public class AndroidServiceAuthenticatorScreen extends BaseScreenActivity {

    static final String CALLBACK_URL = "gallavio://externalservice/connected";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actwebview);
        Controller controller = AppInitializer.i(getApplicationContext()).getController();
        Service service = controller.getExternalServices().getService(getIntent().getStringExtra("SERVICE_NAME_PARAM"));
        if (service == null || service.getAuthUrl() == null) {
            finish();
            return;
        }
        setTitle(service.getDisplayName());
        WebView webView = findViewById(R.id.actwebview_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onPageAddress(url);
            }
        });
        webView.loadUrl(Uri.parse(service.getAuthUrl()).buildUpon()
                .appendQueryParameter("callback", CALLBACK_URL).build().toString());
    }

    /**
     * Ends the screen when the page comes back to the callback address.
     */
    boolean onPageAddress(String url) {
        if (!url.startsWith(CALLBACK_URL)) {
            return false;
        }
        setResult("ok".equals(Uri.parse(url).getQueryParameter("result")) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SERVICE_AUTHENTICATOR_SCREEN_ID;
    }
}
