package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallavio.ui.webview.WebViewScreen;

/**
 * The web-view screen (WEB_VIEW_SCREEN_ID): the page its caller gives (PARAM_URL). A page whose
 * address holds the caller's PARAM_CALLBACK ends the screen with that address (RESULT_URL) and the
 * page's title (RESULT_TITLE); a page that cannot be loaded asks to try again.
 */
public class AndroidWebViewScreen extends WebViewScreen {

    @Override
    protected WebViewClient getWebViewClient() {
        String callback = getIntent().getStringExtra("PARAM_CALLBACK");
        return new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null && !callback.isEmpty() && url != null && url.contains(callback)) {
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("RESULT_URL", url)
                            .putExtra("RESULT_TITLE", view.getTitle()));
                    finish();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    tryAgainDialog(request.getUrl().toString(), error.getErrorCode());
                }
            }
        };
    }
}
