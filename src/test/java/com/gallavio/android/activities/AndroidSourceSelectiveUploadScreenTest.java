/*
 * Checks that a phone picture the gallery lacks can be picked and uploaded from the screen the
 * gallery's Upload menu opens. sunset.jpg is scanned into the gallery first. Only afterwards is
 * saved.jpg added to the media store, so it is on the phone but not in the gallery. From the main
 * screen's Upload item the test finds the selective upload screen and selects all that it offers.
 * After uploading, it compares the server's stored bytes with the file's.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.view.SelectiveUploadView;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import host.MediaStoreProvider;
import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidSourceSelectiveUploadScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        // The media store is installed before signing in, so the phone's pictures are in place
        // when the app starts using it.
        mediaStore = MediaStoreProvider.install();
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A picture of the phone not in the gallery, picked on the screen the gallery's Upload opens, is uploaded. */
    @Test
    public void aPicturePickedAfterTheGallerysUploadIsUploaded() throws Exception {
        mediaStore.addFile(TestPictures.picture(folder, "sunset.jpg"), "DCIM/Camera");
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        // Draining the looper lets the gallery's scan finish before saved.jpg exists, keeping
        // saved.jpg out of the gallery.
        shadowOf(Looper.getMainLooper()).idle();
        // These bytes are kept to compare with what the server stores.
        byte[] content = TestPictures.jpeg(0xff123456);
        File saved = folder.newFile("saved.jpg");
        Files.write(saved.toPath(), content);
        mediaStore.addFile(saved, "Pictures/Saved");

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        // A condition that never holds makes settle run its whole period, letting the main
        // screen's startup work finish before its menu is used.
        TestAccount.settle(() -> false);
        shadowOf(home).clickMenuItem(R.id.menuid_fullsource_upload);
        Intent started;
        // Other activities may have been started first, so started intents are skipped until the
        // selective upload screen appears or none are left.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !AndroidSourceSelectiveUploadScreen.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("Upload opened no selective upload screen", started);
        AndroidSourceSelectiveUploadScreen screen = Robolectric.buildActivity(AndroidSourceSelectiveUploadScreen.class, started).setup().get();
        // The screen's first fragment is its selective upload view, whose controller does the
        // selecting.
        SelectiveUploadView view = (SelectiveUploadView) screen.getSupportFragmentManager().getFragments().get(0);
        // Selection is retried on each poll because items load asynchronously; a count of 1 means
        // only saved.jpg is offered, since sunset.jpg is already in the gallery.
        assertTrue("the picture is not offered", TestAccount.settle(() -> {
            ((ThumbnailsGridViewController) view.getController()).selectAllItems();
            return view.getController().getSelectedItemsCount() == 1;
        }));
        shadowOf(screen).clickMenuItem(R.id.menuid_selectiveupload_upload);

        RefreshablePlugin gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
        // The gallery row for saved.jpg carries the item's guid, which the server uses as the item
        // id.
        Tuple uploaded = TestAccount.uploaded("saved.jpg", gallery.getMetadataTable());
        // The item's server content must be exactly the bytes written to saved.jpg.
        assertArrayEquals(content, server.getItemContent("demo", Long.parseLong(MediaMetadataUtils.getItemGuid(uploaded))));
    }
}
