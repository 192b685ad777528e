/*
 * Checks that the gallery source, opened in its filtered view with the video media type, lists
 * only the phone's video. A picture and a small file with an .mp4 name are added to the media
 * store and the gallery source (2048) is refreshed. The view's intent carries the source id and
 * the filter, and its list is counted once it settles.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;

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
import java.io.FileOutputStream;
import java.io.OutputStream;

import host.MediaStoreProvider;
import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidSourceFilteredViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;

    @Before
    public void setUp() throws Exception {
        // Each test runs signed in to a fresh test server, which is stopped after it.
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The gallery filtered by the video media type lists the phone's video and not its picture. */
    @Test
    public void theGalleryFilteredByVideosListsTheVideosOnly() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.install();
        File picture = TestPictures.picture(folder, "sunset.jpg");
        File video = folder.newFile("clip.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            // Sixteen zero bytes are written so the file is not empty.
            out.write(new byte[16]);
        }
        mediaStore.addFile(picture, "DCIM/Camera");
        mediaStore.addFile(video, "DCIM/Camera");
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);

        // The source id and the filter travel as intent extras, the way the view reads them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidSourceFilteredView.class)
                .putExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, 2048)
                .putExtra(AndroidSourceFilteredView.EXTRA_FILTER_BY_MEDIA_TYPE, "video");
        AndroidSourceFilteredView screen = Robolectric.buildActivity(AndroidSourceFilteredView.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.fullsource_list);
        // Waits until the list shows at least one item.
        TestAccount.settle(() -> list.getAdapter().getItemCount() > 0);
        // A condition that never holds makes settle run its whole period, so an item that arrives
        // late, such as the picture, would be counted too.
        TestAccount.settle(() -> false);

        // Exactly one item: the video, not the picture.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
