package com.gallavio.android.activities;

import com.gallavio.androidsync.R;

/**
 * An opened collection; its content is not in the build yet.
 */
public class AndroidOpenCollectionScreen extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.open_collection_screen_title;
    }
}
