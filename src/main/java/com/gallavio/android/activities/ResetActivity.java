package com.gallavio.android.activities;

import com.gallavio.androidsync.R;

/**
 * The reset screen; its content is not in the build yet.
 */
public class ResetActivity extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.reset_screen_title;
    }
}
