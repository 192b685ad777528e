package com.gallavio.android.activities;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The items of this device kept safe (SECURE_STUFF_SCREEN_ID); its content is not in the build yet.
 */
public class AndroidSecureStuffScreen extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.secure_stuff_screen_title;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SECURE_STUFF_SCREEN_ID;
    }
}
