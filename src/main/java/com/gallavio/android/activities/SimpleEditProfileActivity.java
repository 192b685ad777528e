/*
 * Hosts the basic personal info fragment in the account settings layout and saves the profile
 * through that fragment's controller when the save menu item is chosen.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.gallavio.android.fragments.BasicPersonalInfoFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The user's basic profile (BASIC_EDIT_PROFILE_SCREEN_ID): one row per profile property, as the
 * personal info fragment shows them, and the edit menu's save item.
 */
public class SimpleEditProfileActivity extends BaseScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_edit_profile);
        setTitle(R.string.simple_edit_profile_screen_title);
        // After recreation the fragment manager restores the fragment, so it is put in only on
        // first creation; replacing it again would drop the restored fragment and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.account_settings_main_layout, new BasicPersonalInfoFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_account_edit_personal_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast relies on onCreate having put the personal info fragment in this container; the
        // save itself is left to that fragment's controller.
        if (item.getItemId() == R.id.menu_account_profile_save) {
            ((BasicPersonalInfoFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.account_settings_main_layout)).getController().save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.BASIC_EDIT_PROFILE_SCREEN_ID;
    }
}
