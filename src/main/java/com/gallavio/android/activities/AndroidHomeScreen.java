package com.gallavio.android.activities;

import com.gallavio.androidsync.R;

/**
 * The home screen; its content is not in the build yet (the home screen id is shown by {@link
 * AndroidMainScreen}).
 */
public class AndroidHomeScreen extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.home_screen_title;
    }
}
