package com.gallavio.android.activities;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The folder picker the items are saved to (SAVE_TO_SCREEN_ID); its content is not in the build
 * yet, so no folder is chosen here.
 */
public class AndroidSaveToScreen extends ContentNotInBuildScreen {

    @Override
    protected int getTitleResId() {
        return R.string.save_to_screen_title;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SAVE_TO_SCREEN_ID;
    }
}
