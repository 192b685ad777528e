/*
 * Robolectric tests of the settings screen. One test checks that choosing Wi-Fi only changes both
 * the stored configuration and the network constraint stream. The others check that the WhatsApp,
 * Messages, Call log and Apps entries each open their screen. Those entries appear only after the
 * test server's system information is stored in the configuration, and they are found by their
 * button text through entry. Because they fill asynchronously, each test polls before clicking.
 * Tests that sign in stop the server in a finally block, so a failed assertion still shuts it
 * down.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.network.NetworkConstraintObserver;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.network.NetworkConstraint;
import com.gallavio.ui.whatsapp.WhatsAppScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.CallLogProvider;
import host.SmsProvider;
import io.reactivex.observers.TestObserver;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class AndroidSettingsScreenTest {

    /**
     * The settings (opened by their screen id, as the transfer actions do) set uploads to Wi-Fi
     * only: the configuration keeps it and the network constraint that transfers follow changes.
     */
    @Test
    public void choosingWifiOnlyConstrainsTheTransfers() {
        // The splash screen is built and the main looper drained so its startup work runs first.
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Discards what startup launched, so the next started activity read below is the one
        // opened for the settings.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Subscribing before the click records the constraint both before and after the change.
        TestObserver<NetworkConstraint> constraints = NetworkConstraintObserver.getInstance().asObservable().test();

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SETTINGS_SCREEN_ID);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AndroidSettingsScreen screen = Robolectric.buildActivity(AndroidSettingsScreen.class, open).setup().get();
        screen.findViewById(R.id.settings_bandwidth_saver_wifi_only).performClick();
        // Draining the looper lets the click's work reach the configuration and the constraint
        // stream before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // 1 is the bandwidth saver status the configuration holds once Wi-Fi only is chosen.
        assertEquals(1, Controller.getInstance().getConfiguration().getBandwidthSaverStatus());
        // The observer first saw ANY, the value before the click, and then exactly one change to
        // WIFI_ONLY.
        constraints.assertValues(NetworkConstraint.ANY, NetworkConstraint.WIFI_ONLY);
    }

    /**
     * An account with phone backup (a user feature), on a server that offers WhatsApp backups, has
     * the settings' WhatsApp entry, which opens the WhatsApp screen.
     */
    @Test
    public void theWhatsAppEntryOpensTheWhatsAppScreen() throws Exception {
        SapiServer server = TestAccount.signIn();
        try {
            // the server's capabilities, as signing in reads them
            Configuration configuration = Controller.getInstance().getConfiguration();
            configuration.setSystemInformationJson(
                    new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
            // The screen is built only after the system information is stored, because its entries
            // depend on it.
            ViewGroup entries = Robolectric.buildActivity(AndroidSettingsScreen.class).setup().get()
                    .findViewById(R.id.settings_entries);
            // entry answers null until the WhatsApp button has been added, so this polls for it.
            TestAccount.waitFor(() -> entry(entries, "WhatsApp") != null);
            // Cleared so the next started activity can only come from the click.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            entry(entries, "WhatsApp").performClick();
            assertEquals(WhatsAppScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /**
     * On a phone with telephony, the settings' Messages entry opens the messages screen, which
     * counts the phone's messages, and its "Back up now" queues their snapshot for upload.
     */
    @Test
    public void theMessagesEntryBacksUpThePhonesMessages() throws Exception {
        // Telephony is declared before signing in and opening settings, since this test's Messages
        // entry is for a phone with telephony.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SapiServer server = TestAccount.signIn();
        try {
            // One message on the phone, which the screen should count as "1 messages on this
            // phone".
            SmsProvider.install().addMessage("+15550100", "Hello");
            Configuration configuration = Controller.getInstance().getConfiguration();
            configuration.setSystemInformationJson(
                    new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
            ViewGroup entries = Robolectric.buildActivity(AndroidSettingsScreen.class).setup().get()
                    .findViewById(R.id.settings_entries);
            TestAccount.waitFor(() -> entry(entries, "Messages") != null);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            entry(entries, "Messages").performClick();
            AndroidSmsBackupScreen screen = Robolectric.buildActivity(AndroidSmsBackupScreen.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            TextView count = screen.findViewById(R.id.sms_backup_count);
            // The count is loaded asynchronously, so its text is polled before Back up now is
            // pressed.
            TestAccount.waitFor(() -> "1 messages on this phone".equals(count.getText().toString()));
            screen.findViewById(R.id.sms_backup_now).performClick();

            TestAccount.waitFor(() -> "1 messages queued for backup".equals(count.getText().toString()));
            // The messages' snapshot is one pending upload under FILES_ID; blockingFirst takes the
            // repository's current count.
            assertEquals(1, (int) Controller.getInstance().getPendingUploadRepository()
                    .getCount(RefreshablePluginManager.FILES_ID).blockingFirst());
        } finally {
            server.stop();
        }
    }

    /**
     * The settings' Call log and Apps entries open their screens: the call log's asks for its
     * permission and, once granted, counts the phone's calls; the apps' counts the installed apps.
     */
    @Test
    public void theCallLogAndAppsEntriesOpenTheirScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        SapiServer server = TestAccount.signIn();
        try {
            // An empty row in the call log provider is one call, which the call log screen counts
            // as "1 calls on this phone".
            CallLogProvider.install().insert(CallLog.Calls.CONTENT_URI, new ContentValues());
            Configuration configuration = Controller.getInstance().getConfiguration();
            configuration.setSystemInformationJson(
                    new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
            ViewGroup entries = Robolectric.buildActivity(AndroidSettingsScreen.class).setup().get()
                    .findViewById(R.id.settings_entries);
            TestAccount.waitFor(() -> entry(entries, "Call log") != null && entry(entries, "Apps") != null);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            entry(entries, "Call log").performClick();
            AndroidCallLogBackupScreen calls = Robolectric.buildActivity(AndroidCallLogBackupScreen.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            // The screen asks for its permission on creation; the test grants exactly what was
            // asked.
            String[] asked = shadowOf(calls).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // A new int array holds only zeros, and 0 is PackageManager.PERMISSION_GRANTED, so
            // every permission is reported as granted; the request code passed is 0.
            calls.onRequestPermissionsResult(0, asked, new int[asked.length]);
            assertEquals("1 calls on this phone",
                    ((TextView) calls.findViewById(R.id.phone_count)).getText().toString());

            // The Apps entry comes from the same settings screen, built earlier, whose entries
            // were both awaited above.
            entry(entries, "Apps").performClick();
            AndroidAppListBackupScreen apps = Robolectric.buildActivity(AndroidAppListBackupScreen.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            assertEquals("1 apps on this phone",
                    ((TextView) apps.findViewById(R.id.phone_count)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Answers the first child whose text equals title, or null when none does. Each child is cast
     * to Button, so any other kind of view in the entries group makes this throw.
     */
    private static View entry(ViewGroup entries, String title) {
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (title.equals(((Button) entries.getChildAt(i)).getText().toString())) {
                return entries.getChildAt(i);
            }
        }
        return null;
    }
}
