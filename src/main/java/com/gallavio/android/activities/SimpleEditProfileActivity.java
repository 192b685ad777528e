package com.gallavio.android.activities;

import android.os.Bundle;

import com.gallavio.android.fragments.BasicPersonalInfoFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The user's basic profile (BASIC_EDIT_PROFILE_SCREEN_ID): one row per profile property, as the
 * personal info fragment shows them.
 */
public class SimpleEditProfileActivity extends BaseScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_edit_profile);
        setTitle(R.string.simple_edit_profile_screen_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.account_settings_main_layout, new BasicPersonalInfoFragment())
                    .commit();
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.BASIC_EDIT_PROFILE_SCREEN_ID;
    }
}
