package com.gallavio.client.controller;

import android.app.Activity;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.util.Log;

/**
 * The controller of a fragment that shows one item of a source: where the item is, and what
 * happens when the fragment becomes the page the user sees.
 */
public class SourceHolderFragmentController {

    private static final String TAG_LOG = SourceHolderFragmentController.class.getSimpleName();

    protected final Activity activity;
    protected final Object fragment;
    protected final RefreshablePlugin refreshablePlugin;
    protected final long itemId;

    public SourceHolderFragmentController(Activity activity, Object fragment, RefreshablePlugin refreshablePlugin, long itemId) {
        this.activity = activity;
        this.fragment = fragment;
        this.refreshablePlugin = refreshablePlugin;
        this.itemId = itemId;
    }

    public ItemLocation getItemLocation() {
        return new ItemLocation(itemId, refreshablePlugin);
    }

    /**
     * The fragment became the page the user sees.
     */
    public void onShown() {
        Log.debug(TAG_LOG, () -> "Item " + itemId + " shown");
    }
}
