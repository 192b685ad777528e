package com.gallavio.android.activities;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * Frees space on the phone (EXPAND_PHONE_SCREEN_ID); its content is not in the build yet.
 */
public class ExpandPhoneActivity extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.expand_phone_screen_title;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.EXPAND_PHONE_SCREEN_ID;
    }
}
