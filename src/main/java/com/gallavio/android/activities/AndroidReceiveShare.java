package com.gallavio.android.activities;

import android.content.Intent;
import android.os.Bundle;

import com.gallavio.android.source.media.MediaShare;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.StringUtil;

/**
 * Receives what other apps share with this one (the manifest's share intents): the shared files,
 * streams or text become files of the phone that are imported and uploaded (MediaShare). A user
 * who has not signed in is sent to the app's start instead.
 */
public class AndroidReceiveShare extends BaseScreenActivity {

    /** The name of the file a shared text is saved to, when the share gives no subject. */
    private static final String DEFAULT_TEXT_FILE_NAME = "shared_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller controller = Controller.getInstance();
        if (controller.getConfiguration().isCredentialsCheckPending()) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
            finish();
            return;
        }
        String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        new MediaShare(this, controller, getIntent(), this,
                StringUtil.isNotNullNorEmpty(subject) ? subject : DEFAULT_TEXT_FILE_NAME).execute();
    }

    /**
     * Called once the shared content of the intent is handled: this screen closes.
     */
    public void onShareComplete(Intent intent) {
        finish();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
