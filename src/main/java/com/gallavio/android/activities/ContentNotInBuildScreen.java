package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * A screen whose content is not in the build yet: it shows its title and says so, as the main
 * screen does for a widget whose view is not in yet.
 */
public abstract class ContentNotInBuildScreen extends BaseScreenActivity {

    /**
     * @return the string id of this screen's title
     */
    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_screen_not_in_build);
        setTitle(getTitleResId());
        TextView message = findViewById(R.id.screen_not_in_build_message);
        message.setText(getString(R.string.screen_content_not_in_build, getString(getTitleResId())));
    }

    /**
     * Screens that no screen id stands for.
     */
    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
