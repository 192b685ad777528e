package com.gallavio.platform.ui;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

/**
 * Finishes a screen's toolbar once the activity is created.
 */
public class ToolbarHelper {

    /**
     * The toolbar shows the activity's title.
     */
    public static void setUp(Toolbar toolbar, Activity activity) {
        toolbar.setTitle(activity.getTitle());
    }
}
