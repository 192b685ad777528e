/*
 * Checks that a picture added to the media store after the first refresh reaches plugin 2048
 * without another refresh call. setUp installs the media store and the job scheduler, then signs
 * in. The test imports one picture through refresh, adds a second, advances the main looper's
 * clock, and then waits for the metadata table to reach two items.
 */
package com.gallavio.android.work.media.autoimport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallavio.client.controller.Controller;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneJobScheduler;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AutoImportWorkerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() throws Exception {
        mediaStore = MediaStoreProvider.install();
        PhoneJobScheduler.install(RuntimeEnvironment.getApplication());
        server = TestAccount.signIn();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** A picture added while the app runs comes in by the auto-import its media store change starts. */
    @Test
    public void aPictureAddedWhileRunningComesInByTheAutoImport() throws Exception {
        mediaStore.addFile(TestPictures.picture(folder, "sunset.jpg"), "DCIM/Camera");
        refresh();
        assertEquals(1, galleryItems());

        mediaStore.addFile(TestPictures.picture(folder, "beach.jpg"), "DCIM/Camera");
        // Advances the main looper's clock by six seconds and runs the tasks that were posted with
        // delays up to then. No refresh is called, so the second item can only come from what the
        // media store change sets off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The lambda cannot throw the checked IOException, so it is wrapped in an
        // IllegalStateException.
        TestAccount.settle(() -> { try { return galleryItems() >= 2; } catch (IOException e) { throw new IllegalStateException(e); } });

        assertEquals(2, galleryItems());
    }

    private void refresh() {
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        // Idling runs what the refresh posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int galleryItems() throws IOException {
        return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048).getMetadataTable().getSize();
    }

    private File file(String name, byte[] content) throws IOException {
        File file = folder.newFile(name);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }
}
