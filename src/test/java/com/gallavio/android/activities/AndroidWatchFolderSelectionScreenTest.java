/*
 * Checks the watch folder screen that the display manager opens. Two pictures are put in different
 * media store folders. Only the second folder offered is ticked, the gallery is refreshed twice,
 * and the test checks that the ticked folder's picture is in the gallery and the other's is not.
 * The picture is found by its media store uri in the gallery's metadata table, and the opened
 * screen is built from the next started intent.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.ServiceHost;
import sapiserver.SapiServer;
import testsupport.TestAccount;
import testsupport.TestPictures;

/** The watch folders screen, as the gallery's selective upload opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidWatchFolderSelectionScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SapiServer server;
    private MediaStoreProvider mediaStore;
    /**
     * The gallery source (2048), fetched after signing in, whose metadata table the assertions
     * search.
     */
    private RefreshablePlugin gallery;

    @Before
    public void setUp() throws Exception {
        // The media store is installed before signing in, so the pictures added later are visible
        // to the app's scans.
        mediaStore = MediaStoreProvider.install();
        server = TestAccount.signIn();
        gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A watched folder's picture comes into the gallery; an unwatched folder's stays out, a refresh after too. */
    @Test
    public void aWatchedFoldersPictureComesInAndAnUnwatchedOneStaysOut() throws Exception {
        Uri trip = onThePhone("trip.jpg", "Pictures/Trips");
        Uri meme = onThePhone("meme.jpg", "Pictures/Memes");
        Controller.getInstance().getDisplayManager().showScreen(Controller.ScreenID.WATCHFOLDER_SELECTION_SCREEN_ID);
        AndroidWatchFolderSelectionScreen screen = started(AndroidWatchFolderSelectionScreen.class);
        ListView list = (ListView) shadowOf(screen).getContentView();
        // The adapter is set and filled asynchronously, so the test polls until both folder names
        // are listed.
        TestAccount.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The folders are listed by their last path segment, Memes before Trips.
        assertEquals("Memes", list.getAdapter().getItem(0));
        assertEquals("Trips", list.getAdapter().getItem(1));

        // Position 1 is Trips, so only that folder becomes watched.
        shadowOf(list).performItemClick(1);
        // Waits until ticking the folder has brought trip.jpg into the gallery before the
        // refreshes run.
        TestAccount.settle(() -> MediaMetadataUtils.findItemForLocalUri(trip, gallery.getMetadataTable()) != null);
        // the first refresh is the gallery's first scan, the second a scan of the DCIM and watched folders
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {2048}, false);
        // Drains the main looper so work posted by the refreshes finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The tick is still shown after the refreshes.
        assertTrue(list.isItemChecked(1));
        assertTrue("the watched folder's picture did not come in",
                MediaMetadataUtils.findItemForLocalUri(trip, gallery.getMetadataTable()) != null);
        // meme.jpg's folder was never ticked, so no gallery row has its uri, even after both
        // refreshes.
        assertEquals(null, MediaMetadataUtils.findItemForLocalUri(meme, gallery.getMetadataTable()));
    }

    /**
     * Asserts that the next started intent targets the given activity class, then builds, sets up
     * and answers that activity.
     */
    private <T extends android.app.Activity> T started(Class<T> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Copies a test picture into the temporary folder, registers it in the media store under
     * directory, and answers its uri.
     */
    private Uri onThePhone(String name, String directory) throws IOException {
        return mediaStore.addFile(TestPictures.picture(folder, name), directory);
    }
}
