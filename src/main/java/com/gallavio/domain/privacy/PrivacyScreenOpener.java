/*
 * Shows the web view screen through the display manager, handing it the URL and title in a table
 * under the keys PARAM_URL and PARAM_TITLE.
 */
package com.gallavio.domain.privacy;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

import java.util.Hashtable;

/**
 * Opens the privacy page in the web view screen, under the given title.
 */
public class PrivacyScreenOpener {

    private final DisplayManager displayManager;

    public PrivacyScreenOpener(DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    public void showPrivacyScreen(String privacyUrl, String screenTitle) {
        // Hashtable refuses null keys and values, so a null URL or title throws
        // NullPointerException here.
        Hashtable<String, String> params = new Hashtable<>();
        params.put("PARAM_URL", privacyUrl);
        params.put("PARAM_TITLE", screenTitle);
        displayManager.showScreen(Controller.ScreenID.WEB_VIEW_SCREEN_ID, params);
    }
}
