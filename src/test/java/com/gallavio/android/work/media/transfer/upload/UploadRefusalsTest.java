/*
 * Checks the message shown for each refused upload, one case after another in a single test. Each
 * case sets up the cause (no network, a server refusal code or a small quota) and imports a
 * picture with upload. It then hands the expected localized text to shows, which runs the upload
 * service and looks at the latest toast and the upload notification's title. The network is
 * restored right after its case, because the later cases need their uploads to reach the server.
 */
package com.gallavio.android.work.media.transfer.upload;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.SingleFileImporterHelper;
import com.gallavio.android.widget.transfer.notification.UploadTransferNotification;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
public class UploadRefusalsTest {

    private SapiServer server;
    private MediaSourcePlugin gallery;
    private Localization localization;

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        gallery = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        localization = Controller.getInstance().getLocalization();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each upload the phone can't make or the server refuses shows the code's own message: no network and a full
     * account the upload card's titles (here the upload notification's), an illicit or infected item a message
     * naming it.
     */
    @Test
    public void refusedUploadsShowTheCodesMessages() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that this network can be put back after the offline case.
        NetworkInfo wifi = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The broadcast announces the connectivity change to the receivers registered for it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        upload("offline.jpg");
        assertTrue("no network", shows(localization.getLanguageWithTag("transferview_title_noconnection", "upload")));
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The test expects code MED-1016 to produce the illicit-item message and MED-1021 the
        // infected one, each with the item's name in place of ${ITEM_NAME}.
        server.uploads.refuseNextUpload("MED-1016");
        upload("party.jpg");
        assertTrue("illicit", shows(localization.getLanguage("upload_illicit_item_message").replace("${ITEM_NAME}", "party.jpg")));

        server.uploads.refuseNextUpload("MED-1021");
        upload("attachment.jpg");
        assertTrue("infected", shows(localization.getLanguage("upload_infected_item_message").replace("${ITEM_NAME}", "attachment.jpg")));

        // The quota is lowered only after the refusal cases, so the earlier uploads are not turned
        // away for space.
        server.uploads.setQuota("demo", 10);
        upload("full.jpg");
        assertTrue("full account", shows(localization.getLanguageWithTag("transferview_title_needstorage", "upload")));
    }

    /** Files a picture on the phone and imports it into the gallery, which queues its upload. */
    private void upload(String name) throws Exception {
        // Writes a 16 by 16 JPEG under DCIM/Camera in external storage, creating the folders as
        // needed.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // One pixel takes the name's hash code as its colour, so the picture's content depends on
        // its name.
        image.setRGB(1, 1, name.hashCode());
        ImageIO.write(image, "jpg", file);
        SingleFileImporterHelper.handleFileImportAndUpload(RuntimeEnvironment.getApplication(), file, gallery, null, null);
    }

    /** Runs the upload service until the text shows as the latest message or as the upload notification's title. */
    private boolean shows(String text) throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Up to six passes, each calling ServiceHost.runStarted and then waiting on the check. It
        // returns false only after all six passes fail.
        for (int i = 0; i < 6; i++) {
            ServiceHost.runStarted(RuntimeEnvironment.getApplication());
            if (TestAccount.settle(() -> {
                Notification upload = shadowOf(notifications).getNotification(UploadTransferNotification.NOTIFICATION_ID);
                // A match on either the latest toast or the upload notification's title is enough.
                // The title goes through String.valueOf, so a missing title reads as "null" and
                // does not match.
                return text.equals(ShadowToast.getTextOfLatestToast())
                        || upload != null && text.equals(String.valueOf(upload.extras.getCharSequence(Notification.EXTRA_TITLE)));
            })) {
                return true;
            }
        }
        return false;
    }
}
