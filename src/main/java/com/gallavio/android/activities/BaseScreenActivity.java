package com.gallavio.android.activities;

import android.app.Activity;

import com.gallavio.client.ui.Screen;
import com.gallavio.ui.common.BasicFragmentActivity;

/**
 * Base of the screens shown by the display manager: the screen is its own activity, and the
 * display manager knows it as the foreground activity while it is resumed.
 */
public abstract class BaseScreenActivity extends BasicFragmentActivity implements Screen {

    @Override
    public Activity getUiScreen() {
        return this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidDisplayManager displayManager = AndroidDisplayManager.from(this);
        displayManager.resumeActivity(this);
        displayManager.attachActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AndroidDisplayManager displayManager = AndroidDisplayManager.from(this);
        displayManager.pauseActivity(this);
        displayManager.detachActivity(this);
    }
}
