package com.gallavio.client.ui;

import android.app.Activity;

import com.gallavio.client.controller.Controller;

/**
 * An interface to describe the context under which a screen is being displayed.
 */
public interface ScreenContext {

    /**
     * Identifies which screen this context belongs to.
     */
    public Controller.ScreenID getScreenId();
    public Activity getActivity();
}
