/*
 * Supplies Android drawable resource IDs for the highlights empty and loading images, passing its
 * view, screen and montage player straight to the HighlightsViewController constructor.
 */
package com.gallavio.client.controller;

import com.gallavio.androidsync.R;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.LabelsView;

public class AndroidHighlightsViewController extends HighlightsViewController {

    public AndroidHighlightsViewController(LabelsView view, Screen screen, IMontagePlayer montagePlayer) {
        super(view, screen, montagePlayer);
    }

    /**
     * The returned ID comes from the app's generated R class.
     */
    @Override
    public int getEmptyViewResourceId() {
        return R.drawable.highlights_empty;
    }

    @Override
    public int getLoadingViewImage() {
        return R.drawable.highlights_loading;
    }
}
