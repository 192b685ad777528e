/*
 * Drives the space saver screen end to end against a fake media store and a signed-in server. A
 * picture is added to the media store under DCIM/Camera, and the gallery plugin is refreshed so it
 * lists the picture. The picture is then marked uploaded in the gallery's metadata table. The
 * screen is built, its free-up button is polled until enabled and then clicked. The test waits for
 * the file to leave external storage and for the item to stop counting as local. The item must
 * still be in the table and be flagged as on the cloud.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import host.MediaStoreProvider;
import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

/** The space saver's screen frees the phone's copies of the gallery's items in the cloud. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class ExpandPhoneActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture of the phone's media store, once uploaded, is freed: its file goes, the item stays in the cloud. */
    @Test
    public void freeingUpDeletesTheUploadedPicturesFileAndKeepsTheItem() throws Exception {
        mediaStore.addFile(TestPictures.picture(folder, "beach.jpg"), "DCIM/Camera");
        // The path where the media store's copy is expected, so its removal can be watched.
        File onThePhone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.jpg");
        // Refreshes the plugin with id 2048, the same id the gallery plugin is looked up by below,
        // so its metadata table picks up the new picture; the looper is drained next so the
        // refresh's main-thread work runs.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        shadowOf(Looper.getMainLooper()).idle();
        RefreshablePlugin gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        // Marks the item as uploaded, so it counts as being in the cloud, the kind of item this
        // screen frees.
        TestAccount.uploaded("beach.jpg", gallery.getMetadataTable());

        ExpandPhoneActivity screen = Robolectric.buildActivity(ExpandPhoneActivity.class).setup().get();
        Button freeUp = screen.findViewById(R.id.expand_phone_free_up_button);
        // Polls until the screen enables the button, draining the main looper on each poll so the
        // screen's work can finish.
        TestAccount.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return freeUp.isEnabled();
        });
        freeUp.performClick();
        TestAccount.waitFor(() -> !onThePhone.exists());
        // The file goes first; the item is then told it is in the cloud alone.
        TestAccount.waitFor(() -> {
            // A null item also ends the wait, so the assertions below, not a timeout, report an
            // item that left the table.
            Tuple item = MediaMetadataUtils.findItemWithValue("name", "beach.jpg", gallery.getMetadataTable());
            return item == null || !MediaMetadataUtils.isLocalItem(item);
        });

        Tuple freed = MediaMetadataUtils.findItemWithValue("name", "beach.jpg", gallery.getMetadataTable());
        assertNotNull("the item left the gallery", freed);
        assertFalse("the item still stands for a file of the phone", MediaMetadataUtils.isLocalItem(freed));
        assertTrue(MediaMetadataUtils.isOnCloud(freed));
    }
}
