/*
 * Shows, in the shared phone count layout, how many applications the package manager reports as
 * installed, under a localized title.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The apps screen (APP_LIST_BACKUP_SCREEN, the settings hub's Apps entry): how many apps the phone
 * has installed.
 */
public class AndroidAppListBackupScreen extends BaseScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_count_screen);
        setTitle(Controller.getInstance().getLocalization().getLanguage("menu_applist"));
        TextView count = findViewById(R.id.phone_count);
        // Flags 0 ask for no extra information; on newer Android versions package visibility rules
        // decide which apps appear, so the count is what this app can see.
        count.setText(getString(R.string.app_list_count, getPackageManager().getInstalledApplications(0).size()));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.APP_LIST_BACKUP_SCREEN;
    }
}
