package com.gallavio.android.activities;

import android.content.Intent;

import com.gallavio.androidsync.R;

/**
 * Receives what other apps share with this one; the import of the shared content is not in the
 * build yet.
 */
public class AndroidReceiveShare extends ContentNotInBuildScreen {

    /**
     * Called once the shared content of the intent is handled: this screen closes.
     */
    public void onShareComplete(Intent intent) {
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.receive_share_screen_title;
    }
}
