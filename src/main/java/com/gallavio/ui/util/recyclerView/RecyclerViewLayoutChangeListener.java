package com.gallavio.ui.util.recyclerView;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Keeps the spans count of a RecyclerView's grid layout manager in step with the screen: on each
 * configuration change the count subclasses compute is set on the layout manager.
 */
public abstract class RecyclerViewLayoutChangeListener {

    private static final int FIXED_COLUMN_COUNT = 2;

    protected final Activity activity;
    protected final RecyclerView recyclerView;

    protected RecyclerViewLayoutChangeListener(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    /**
     * Two columns in portrait and in landscape.
     */
    public static RecyclerViewLayoutChangeListener createForFixedColumns(Activity activity, RecyclerView recyclerView) {
        return new FixedRecyclerViewLayoutChangeListener(activity, recyclerView, FIXED_COLUMN_COUNT, FIXED_COLUMN_COUNT);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).setSpanCount(getRecyclerViewSpansCount());
        } else if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).setSpanCount(getRecyclerViewSpansCount());
        }
    }

    protected abstract int getRecyclerViewSpansCount();
}
