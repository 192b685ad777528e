package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidDisplayManagerTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The question that logging out asks has buttons that read Yes and No, not their keys. */
    @Test
    public void theLogoutQuestionSaysYesAndNo() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
        AndroidAccountSettingsScreen screen = Robolectric.buildActivity(AndroidAccountSettingsScreen.class).setup().get();

        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_account_profile_logout));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
