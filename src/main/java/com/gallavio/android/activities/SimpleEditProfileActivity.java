package com.gallavio.android.activities;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * Edits the user's basic profile (BASIC_EDIT_PROFILE_SCREEN_ID); its content is not in the build
 * yet.
 */
public class SimpleEditProfileActivity extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.simple_edit_profile_screen_title;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.BASIC_EDIT_PROFILE_SCREEN_ID;
    }
}
