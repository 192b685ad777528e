package com.gallavio.client.controller;

import com.gallavio.client.ui.Screen;

/**
 * The controller of a screen, told of the screen's lifecycle.
 */
public interface ScreenController {

    void onDestroy();

    void onResume(Screen screen);

    void onPause();
}
