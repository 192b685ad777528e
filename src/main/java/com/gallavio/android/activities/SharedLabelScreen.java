package com.gallavio.android.activities;

import android.content.Context;
import android.content.Intent;

import com.gallavio.androidsync.R;

/**
 * The albums shared with the user and by the user; its content is not in the build yet.
 */
public class SharedLabelScreen extends ContentNotInBuildScreen {

    public static Intent createIntent(Context context) {
        return new Intent(context, SharedLabelScreen.class);
    }

    @Override
    protected int getTitleResId() {
        return R.string.shared_label_screen_title;
    }
}
