/*
 * Declares what a screen must offer to run an OAuth2 login in a web view: loading the
 * authorization URL, progress and visibility toggles, retry, signup and error dialogs, and the
 * login-success callback.
 */
package com.gallavio.client.ui;

import com.gallavio.client.controller.LoginSuccessfulListener;

public interface OAuth2WebViewScreen extends LoginSuccessfulListener, Screen {
    @Override
    void onLoginSuccessful();

    void startOAuth2WebView(String authUrl);
    void showProgressDialog();
    void hideProgressDialog();
    void clearWebViewContent();
    void setWebViewVisibility(boolean visibility);
    void tryAgainDialog(String url);
    void restart();
    void showEligibleSignupDialog(String description, String token);
    void showErrorDialog(String message);
}
