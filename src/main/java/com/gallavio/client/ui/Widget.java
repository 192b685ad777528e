package com.gallavio.client.ui;

/**
 * A view shown inside a screen.
 */
public interface Widget {

    /**
     * The screen the widget is shown in.
     */
    Object getContainerUiScreen();
}
