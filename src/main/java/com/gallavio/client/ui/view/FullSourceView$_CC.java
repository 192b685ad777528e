/*
 * Static helper whose one method forwards to the given view's getController() and returns its
 * result.
 */
package com.gallavio.client.ui.view;

import com.gallavio.client.controller.ThumbnailsGridViewController;

public final class FullSourceView$_CC {

    public static ThumbnailsGridViewController $default$getController(FullSourceView view) {
        return view.getController();
    }

}
