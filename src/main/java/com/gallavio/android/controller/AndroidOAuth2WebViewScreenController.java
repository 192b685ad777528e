package com.gallavio.android.controller;

import android.content.Context;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.OAuth2ScreenController;
import com.gallavio.client.ui.OAuth2WebViewScreen;

/**
 * The OAuth2 web-view screen's controller on Android: the platform-independent flow of
 * OAuth2ScreenController, made from the screen's activity with its application context.
 */
public class AndroidOAuth2WebViewScreenController extends OAuth2ScreenController {

    public AndroidOAuth2WebViewScreenController(OAuth2WebViewScreen screen, Controller controller, Context context) {
        super(screen, controller);
    }
}
