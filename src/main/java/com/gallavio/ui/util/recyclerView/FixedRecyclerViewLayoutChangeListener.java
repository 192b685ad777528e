/*
 * Sets how many spans a RecyclerView layout uses from the device's current orientation, with one
 * fixed column count for portrait and another for landscape. It supplies this value through the
 * getRecyclerViewSpansCount hook it overrides from its parent listener.
 */
package com.gallavio.ui.util.recyclerView;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adjusts the RecyclerView LayoutManager spans count following a fixed value.
 */
class FixedRecyclerViewLayoutChangeListener extends RecyclerViewLayoutChangeListener {

    /**
     * Used when the orientation is neither portrait nor landscape, such as
     * Configuration.ORIENTATION_UNDEFINED.
     */
    private static final int DEFAULT_COLUMN_COUNT = 1;

    private final int columnCountPortrait;
    private final int columnCountLandscape;

    FixedRecyclerViewLayoutChangeListener(Activity activity, RecyclerView recyclerView,
                                          int columnCountPortrait, int columnCountLandscape) {
        super(activity, recyclerView);
        this.columnCountPortrait = columnCountPortrait;
        this.columnCountLandscape = columnCountLandscape;
    }

    @Override
    protected int getRecyclerViewSpansCount() {
        // Orientation is read on each call, so a rotation shows up on the next call with no new
        // listener; with 2 portrait and 3 landscape columns, a rotated phone gets 3.
        Configuration configuration = activity.getResources().getConfiguration();
        int recyclerViewSpansCount;
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                recyclerViewSpansCount = columnCountPortrait;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                recyclerViewSpansCount = columnCountLandscape;
                break;
            default:
                recyclerViewSpansCount = DEFAULT_COLUMN_COUNT;
        }
        return recyclerViewSpansCount;
    }
}
