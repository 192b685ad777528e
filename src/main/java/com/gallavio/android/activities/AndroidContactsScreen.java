/*
 * Fills an Activity with the contacts source's settings view, titled with the localized contacts
 * type name, and passes that view the Activity events it depends on: permission results and
 * destruction.
 */
package com.gallavio.android.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.gallavio.android.source.contact.ContactSourceSettingsViewAlternate;
import com.gallavio.client.controller.Controller;

/**
 * The contacts screen (CONTACTS_SCREEN_ID, the settings hub's contacts entry): the contacts
 * source's settings view.
 */
public class AndroidContactsScreen extends BaseScreenActivity {

    private ContactSourceSettingsViewAlternate settingsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Controller.getInstance().getLocalization().getLanguage("type__contacts"));
        settingsView = new ContactSourceSettingsViewAlternate(this);
        setContentView(settingsView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results reach the settings view; the permission names
        // are not passed on.
        settingsView.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before the Activity's own destruction runs.
        settingsView.onDestroyView();
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CONTACTS_SCREEN_ID;
    }
}
