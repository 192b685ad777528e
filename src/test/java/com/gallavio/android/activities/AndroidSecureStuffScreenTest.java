/*
 * Robolectric test of how many gallery items the secure stuff screen reports. It puts one JPEG
 * into the phone's media store and one picture into the signed-in account on the test server. It
 * then refreshes the gallery source with id 2048 and waits until both items are in that source's
 * metadata table. Only then does it ask the controller's display manager for the screen, build the
 * activity from the intent that was started, and check the single line of its sources list.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.storage.Table;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;

import sapiserver.SapiServer;
import testsupport.TestAccount;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidSecureStuffScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by signing in and stopped after each test; it stays null if the test fails before
     * signing in, which is why tearDown checks it.
     */
    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * "This device" (SECURE_STUFF_SCREEN_ID) tells, for the gallery, how many of the phone's items are backed up: a
     * picture the media store holds by uri counts, the account's picture that is only on the server doesn't.
     */
    @Test
    public void thisDeviceCountsTheGallerysItemsOnThePhone() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
        File picture = folder.newFile("poppies.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A real 64 by 48 bitmap, compressed as JPEG at quality 90, gives the media store a
            // decodable picture rather than an empty file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        mediaStore.addFile(picture, "DCIM/Camera");
        server.addItem("demo", "lake.jpg", "picture");
        // Refreshes only the gallery source (2048), so the screen has that source's items to
        // count.
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        Table gallery = Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048).getMetadataTable();
        // Waits for at least two rows: the phone's poppies.jpg and the server's lake.jpg. An open
        // or size call that throws while the table is not ready counts as not ready yet.
        TestAccount.waitFor(() -> {
            try {
                gallery.open();
                return gallery.getSize() >= 2;
            } catch (Exception e) {
                return false;
            }
        });

        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.SECURE_STUFF_SCREEN_ID);
        // showScreen only starts an intent, so the activity is built from that intent and its
        // target class is checked first.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidSecureStuffScreen.class.getName(), opened.getComponent().getClassName());
        AndroidSecureStuffScreen screen = Robolectric.buildActivity(AndroidSecureStuffScreen.class, opened).setup().get();
        ListView sources = screen.findViewById(R.id.secure_stuff_sources);
        // The adapter fills after the activity is set up, so the count is polled until exactly one
        // source is listed.
        assertTrue("no source listed", TestAccount.settle(() -> sources.getAdapter().getCount() == 1));
        // Only poppies.jpg is on the phone, so the gallery line counts one item; lake.jpg, which
        // is on the server only, is not counted.
        assertEquals("Photos and videos: 1 backed up, 0 not backed up", sources.getAdapter().getItem(0));
    }
}
