/*
 * Backs up WhatsApp chats from the settings entry twice in one test: first with no database file,
 * expecting the no-chats toast, then after writing one, expecting the completed toast and one
 * pending upload in the files source. setUp runs the splash screen and stores basic credentials
 * with the credentials check cleared, so no server is started here. backUpFromTheSettingsEntry
 * walks through the entry, WhatsAppScreen, the action screen and its start button, then polls
 * until the backup screen finishes.
 */
package com.gallavio.ui.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gallavio.android.activities.AndroidSplashScreen;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.ConfigurationPageEntry;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.sapi.auth.BasicCredentials;
import com.gallavio.ui.CompositionRoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Configuration configuration = Controller.getInstance().getConfiguration();
        // Credentials are set directly with the pending check cleared, so the login screen is
        // skipped.
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        configuration.save();
    }

    /** Settings entry, WhatsApp screen, its backup button, the backup screen's start: the toast shown at the end. */
    private String backUpFromTheSettingsEntry() throws InterruptedException {
        ConfigurationPageEntry entry = CompositionRoot.getWhatsAppConfigurationPageEntryProvider(app)
                .createConfigurationPageEntry();
        // Clearing earlier started activities makes getNextStartedActivity return the one started
        // by the entry's click, not the splash screen's.
        shadowOf(app).clearNextStartedActivities();
        // The listener is called with a null view, so it must not depend on its argument.
        entry.getOnClickListener().onClick(null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(WhatsAppScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.whatsapp_backup_button).performClick();
        Intent action = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity backup = Robolectric.buildActivity(WhatsAppActionScreen.class, action).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        backup.findViewById(R.id.whatsapp_action_backup_start_button).performClick();
        // Polls up to 200 times with 50 ms sleeps and looper idling. If the screen never finishes,
        // the method still returns the latest toast and the caller's assertEquals reports the
        // mismatch.
        for (int i = 0; i < 200 && !backup.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The latest toast persists across calls, so each call relies on its backup run showing a
        // new toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The chats on the phone are backed up from the settings entry: zipped, put into the files
     * source and queued for upload to the account. Without them the backup says that no chats
     * were found.
     */
    @Test
    public void theChatsOnThePhoneAreBackedUpFromTheSettingsEntry() throws Exception {
        // Runs before the database file exists, so the first backup must find no chats.
        assertEquals(app.getString(R.string.whatsapp_backup_no_chats_found), backUpFromTheSettingsEntry());

        File database = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Databases/msgstore.db.crypt14");
        database.getParentFile().mkdirs();
        // Writing the database lets the second run find chats.
        Files.write(database.toPath(), "chats".getBytes(StandardCharsets.UTF_8));

        assertEquals(app.getString(R.string.whatsapp_backup_completed), backUpFromTheSettingsEntry());
        // Exactly one upload is pending for FILES_ID: the first run queued nothing and the
        // completed run queued one item.
        assertEquals(1, (int) Controller.getInstance().getPendingUploadRepository()
                .getCount(RefreshablePluginManager.FILES_ID).blockingFirst());
    }
}
