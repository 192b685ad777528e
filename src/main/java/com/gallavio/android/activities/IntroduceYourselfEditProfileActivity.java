package com.gallavio.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gallavio.android.fragments.BasicPersonalInfoFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * Asks the user to introduce themself, as the first step of setting up the blog: it shows the
 * profile the blog names as its author, and its button goes on to the next step (RESULT_OK); going
 * back leaves the set-up.
 */
public class IntroduceYourselfEditProfileActivity extends BaseScreenActivity {

    private static final String STATE_PROFILE_ID = "profile_container_id";

    private int profileId;

    /**
     * The intent of the blog set-up's first step, started for a result.
     */
    public static Intent getIntentForSetupBlog(Context context) {
        return new Intent(context, IntroduceYourselfEditProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.introduce_yourself_screen_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setId(R.id.account_settings_main_layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setFocusableInTouchMode(true);
        FrameLayout profile = new FrameLayout(this);
        profileId = savedInstanceState == null ? View.generateViewId()
                : savedInstanceState.getInt(STATE_PROFILE_ID, View.generateViewId());
        profile.setId(profileId);
        Button next = new Button(this);
        next.setText(R.string.introduce_yourself_next);
        next.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent());
            finish();
        });
        layout.addView(profile, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(next, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(layout);
        getSupportFragmentManager().beginTransaction()
                .replace(profile.getId(), new BasicPersonalInfoFragment())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PROFILE_ID, profileId);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
