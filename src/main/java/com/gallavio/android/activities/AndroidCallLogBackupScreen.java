/*
 * Shows how many entries the call log provider holds, once the call-log permission is granted.
 * onCreate either counts at once or asks for the permission. onRequestPermissionsResult checks
 * again and counts only when the permission is now granted, so a refusal leaves the text as the
 * layout set it.
 */
package com.gallavio.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.widget.TextView;

import com.gallavio.android.runtime.permissions.Permissions;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;

/**
 * The call log screen (CALL_LOG_BACKUP_SCREEN, the settings hub's Call log entry): asks for the
 * call-log permission when it is not granted, then shows how many calls the phone's call log holds.
 */
public class AndroidCallLogBackupScreen extends BaseScreenActivity {

    private TextView count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_count_screen);
        setTitle(Controller.getInstance().getLocalization().getLanguage("menu_calllog"));
        count = findViewById(R.id.phone_count);
        if (Permissions.Check.from(this).isCallLogPermissionGranted()) {
            showCount();
        } else {
            Permissions.Request.from(this).requestCallLogPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is checked again instead of reading grantResults, so any request that ends
        // with the call-log permission granted shows the count.
        if (Permissions.Check.from(this).isCallLogPermissionGranted()) {
            showCount();
        }
    }

    private void showCount() {
        // Only _ID is projected because only the row count is used; try-with-resources closes the
        // cursor.
        try (Cursor calls = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls._ID}, null, null, null)) {
            count.setText(getString(R.string.call_log_count, calls.getCount()));
        }
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.CALL_LOG_BACKUP_SCREEN;
    }
}
