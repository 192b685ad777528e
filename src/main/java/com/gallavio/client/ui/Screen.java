package com.gallavio.client.ui;

import android.app.Activity;

import com.gallavio.client.controller.Controller;

/**
 * A screen of the application, shown by the DisplayManager for its screen id.
 */
public interface Screen {

    /**
     * @return the Activity that shows this screen
     */
    Activity getUiScreen();

    Controller.ScreenID getScreenId();

    /**
     * Closes the screen.
     */
    default void close() {
        getUiScreen().finish();
    }
}
