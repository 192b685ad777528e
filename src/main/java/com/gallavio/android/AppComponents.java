/*
 * Caches one AppComponents per process and hands out the controller it was built with and that
 * controller's localization. getLocalization asks the held controller each time, so it follows
 * that controller's current localization.
 */
package com.gallavio.android;

import android.content.Context;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;

/**
 * The application-wide components a screen needs: the controller and its localization.
 */
public class AppComponents {

    private static AppComponents instance;

    private final Controller controller;

    private AppComponents(Controller controller) {
        this.controller = controller;
    }

    public static synchronized AppComponents getInstance(Context context) {
        // The check is by identity, so a different controller instance from
        // Controller.getInstance() replaces the cached components instead of leaving a stale one.
        if (instance == null || instance.controller != Controller.getInstance()) {
            instance = new AppComponents(Controller.getInstance());
        }
        return instance;
    }

    public Controller getController() {
        return controller;
    }

    public Localization getLocalization() {
        return controller.getLocalization();
    }
}
