package com.gallavio.android.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.ViewModelProvider;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LoginSuccessfulListener;
import com.gallavio.client.localization.LocalizationUtils;
import com.gallavio.domain.mobileconnect.MobileConnectViewModel;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.common.ViewModelFactory;
import com.gallavio.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Mobile Connect sign-in: the login page in a web view. The page's redirect carries a code and a
 * state, which the server validates into OAuth2 tokens; the app signs in with them and the startup
 * flow then goes on after this screen. A failed validation shows the sign-in error.
 */
public class AndroidMobileConnectLoginScreen extends BaseScreenActivity implements LoginSuccessfulListener {

    private static final String TAG_LOG = "AndroidMobileConnectLoginScreen";

    private MobileConnectViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_connect_login_screen);
        viewModel = new ViewModelProvider(this, ViewModelFactory.getInstance()).get(MobileConnectViewModel.class);

        WebView webView = findViewById(R.id.mobile_connect_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MobileConnectWebViewClient());
        webView.loadUrl(viewModel.getLoginUrl());
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.MOBILECONNECT_LOGIN_SCREEN;
    }

    private void validate(String code, String state) {
        disposables.add(viewModel.validate(code, state)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::login, this::showLoginError));
    }

    /**
     * With the tokens kept, the app signs in with them (its post-login steps), as after the OAuth2
     * web view.
     */
    private void login() {
        PlatformFactory.createAuthenticationController(this, Controller.getInstance(), this,
                PlatformFactory.getDialogManager()).login();
    }

    @Override
    public void onLoginSuccessful() {
        goToNextScreenInFlow();
    }

    private void showLoginError(Throwable error) {
        Log.error(TAG_LOG, "Mobile Connect sign-in failed", error);
        Exception exception = error instanceof Exception ? (Exception) error : new Exception(error);
        PlatformFactory.getDialogManager().showAlertDialog(this,
                LocalizationUtils.getMessageFromException(exception, Controller.getInstance().getLocalization()));
    }

    private class MobileConnectWebViewClient extends WebViewClient {

        /**
         * The redirect carrying a code and a state ends the login page: it is validated instead
         * of loaded.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            String code = url.getQueryParameter("code");
            String state = url.getQueryParameter("state");
            if (code == null || state == null) {
                return false;
            }
            validate(code, state);
            return true;
        }
    }
}
