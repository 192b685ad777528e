/*
 * Tests the home screen's start-up dialogs on an account that is already signed in. Before each
 * test the splash screen runs and a local server with a "demo" account is started. The
 * configuration gets the server's sync address, the credentials, a cleared credentials-check flag
 * and system information fetched from the server, then is saved, so each test can build home
 * directly. One test walks through the disclaimer, the permission request and a refusal. The other
 * launches home three times and expects the rating dialog only on the third launch.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.sapi.auth.BasicCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import sapiserver.SapiServer;

@RunWith(RobolectricTestRunner.class)
public class AndroidMainScreenTest {

    /**
     * The order matters: the request's permissions are compared with this array as an ordered
     * list.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
    };

    private SapiServer server;

    @Before
    public void signIn() throws Exception {
        Robolectric.buildActivity(AndroidSplashScreen.class).setup();
        // The splash screen's posted work runs before the configuration below is written.
        shadowOf(Looper.getMainLooper()).idle();
        server = SapiServer.start();
        server.addAccount("demo", "demo");
        Configuration configuration = Controller.getInstance().getConfiguration();
        configuration.setSyncUrl(server.getBaseUrl() + "/sync");
        configuration.getCredentialsProvider().updateBasicCredentials(new BasicCredentials("demo", "demo", ""));
        configuration.setCredentialsCheckPending(false);
        // The system information is fetched from the server now and stored as a JSON string.
        configuration.setSystemInformationJson(
                new SystemInformationHandler(configuration).getSystemInformationFromServer().toString());
        configuration.save();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Home asks for the permissions after its disclaimer; a refusal is told of, with the way to the settings. */
    @Test
    public void aDeniedPermissionShowsTheMessageAfterTheDisclaimer() {
        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        assertEquals("Gallavio needs these permissions:", messageOf(disclaimer));
        // No permission request yet means home waits for the disclaimer's answer before asking.
        assertNull("asked before the disclaimer", shadowOf(home).getLastRequestedPermission());

        // android.R.id.button1 is the alert dialog's positive button.
        disclaimer.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // The permissions are also denied at the application level, so any check home makes agrees
        // with the denied results passed in.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The result callback is called directly with PERMISSION_DENIED for each of the four
        // permissions; the test does not reach this callback through the permission request.
        home.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Some permissions were not granted. Allow them in the settings.", messageOf(ShadowDialog.getLatestDialog()));
    }

    /** The rating page shows at the launch the customization names (the third), not before. */
    @Test
    public void theInvitationToRateShowsAfterTheCustomizationsLaunchCount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The loop below hard-codes three launches, so this check fails first if the
        // customization's threshold changes.
        assertEquals(3, AppInitializer.i().getCustomization().getInvitationToRateMinLaunchesUntilPrompt());
        // On launches 1 and 2 each wait lasts until the launch count reaches the launch number, so
        // launch 2 waits while the count is below 2. On launch 3 it lasts until the shown flag is
        // set. Each wait is at most 200 rounds of 25 ms.
        for (int launch = 1; launch <= 3; launch++) {
            Robolectric.buildActivity(AndroidMainScreen.class).setup();
            Configuration configuration = Controller.getInstance().getConfiguration();
            // the count goes up first; at the third launch the page is then posted and marked shown
            for (int i = 0; i < 200 && (launch == 3 || configuration.getInvitationToRateNumberOfLaunchesSinceLastPrompt() < launch)
                    && !configuration.isInvitationToRateAlreadyShown(); i++) {
                Thread.sleep(25);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog counts only while it is showing and holds the rating web view, so the
            // earlier disclaimer or a dismissed dialog does not count.
            boolean rating = latest != null && latest.isShowing() && latest.findViewById(R.id.invitationtorate_webview) != null;
            assertEquals("launch " + launch, launch == 3, rating);
        }
        assertTrue(Controller.getInstance().getConfiguration().isInvitationToRateAlreadyShown());
    }

    /**
     * Reads the standard android.R.id.message text, and fails first if no dialog was shown.
     */
    private static String messageOf(Dialog dialog) {
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
