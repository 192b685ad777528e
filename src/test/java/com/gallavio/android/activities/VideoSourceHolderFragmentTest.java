/*
 * Plays gallery videos from their item page, with a signed-in server set up for each test. One
 * test puts a clip in a fake media store and scans it into the gallery. It opens the page through
 * a Previewer and expects play to start an ACTION_VIEW intent of type video/mp4. The other copies
 * the clip into external storage, imports it as a shared file and opens the page from an intent
 * built by hand. It then deletes the file and expects play to toast that the item cannot be
 * played. open() and onlyRow() read the started intent and the metadata table's first row.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.SingleFileImporterHelper;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.Previewer;
import com.gallavio.client.controller.SingleItemQueryResultProvider;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import host.MediaStoreProvider;
import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * A video of the gallery opens on its page and plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class VideoSourceHolderFragmentTest {

    /**
     * Id of the gallery plugin, used to look it up and in the intents and queries that name the
     * item's plugin.
     */
    private static final int GALLERY_ID = 2048;

    private SapiServer server;
    private RefreshablePlugin gallery;

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(GALLERY_ID);
        // Clears started activities so the intents read later come from this test's own steps.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A video of the phone opens on its page, whose play button hands it to the phone's player.
     */
    @Test
    public void aVideoOfThePhoneOpensAndPlays() throws Exception {
        MediaStoreProvider.install();
        MediaStoreProvider.get().addFile(new File("src/test/resources/media/clip.mp4"), "DCIM/Camera");
        MediaScannerOptions options = new MediaScannerOptions();
        // The scan imports as many items as the plugin would on a first scan; blockingAwait holds
        // the test until the scan has filled the table.
        options.numberOfImportsOnFirstScan = ((MediaSourcePlugin) gallery).getNumberOfItemsToImportOnFirstScan();
        ((MediaSourcePlugin) gallery).getMediaScanner().scan(options).blockingAwait();
        // The scanned clip is the table's only row; its key is the item id the page opens.
        Tuple video = onlyRow();

        AndroidOpenItemScreen page = open((Long) video.getKey());
        page.findViewById(R.id.openitem_btnplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The play button hands the video to another app through an ACTION_VIEW intent carrying
        // the file's MIME type.
        Intent played = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the video was not played", played);
        assertEquals(Intent.ACTION_VIEW, played.getAction());
        assertEquals("video/mp4", played.getType());
    }

    /**
     * A video shared to the app, then deleted from the phone before its upload, is told unplayable
     * when its play button is tapped.
     */
    @Test
    public void aSharedVideoDeletedBeforeItsUploadIsToldUnplayable() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/shared.mp4");
        video.getParentFile().mkdirs();
        // The clip is copied under Movies, outside the camera folder, and imported through the
        // helper as a shared video; the two trailing arguments are passed as null.
        Files.copy(new File("src/test/resources/media/clip.mp4").toPath(), video.toPath());
        SingleFileImporterHelper.handleFileImportAndUpload(RuntimeEnvironment.getApplication(), video, (MediaSourcePlugin) gallery, null, null);
        // opened by the intent the display manager builds for it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AndroidOpenItemScreen.class)
                .putExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, GALLERY_ID)
                .putExtra(AndroidOpenTrackScreen.EXTRA_ITEM_IDS, new long[] {(Long) MediaMetadataUtils.findItemForLocalFile(video, gallery.getMetadataTable()).getKey()});
        // The page is built straight from the intent, with the gallery id and the key of the item
        // found by the file's path.
        AndroidOpenItemScreen page = Robolectric.buildActivity(AndroidOpenItemScreen.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The file is deleted after the page opened and before play is tapped; assertTrue makes
        // sure it is really gone.
        assertTrue(video.delete());

        page.findViewById(R.id.openitem_btnplay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The toast text is compared literally, so a change to its wording breaks this test.
        assertEquals("This item cannot be played.", ShadowToast.getTextOfLatestToast());
    }

    private AndroidOpenItemScreen open(long itemId) {
        // The Previewer starts the item page; the page is built from that intent so it receives
        // the item's extras.
        new Previewer(gallery, Controller.getInstance()).open(new SingleItemQueryResultProvider(itemId, GALLERY_ID), -1, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidOpenItemScreen.class.getName(), intent.getComponent().getClassName());
        AndroidOpenItemScreen page = Robolectric.buildActivity(AndroidOpenItemScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private Tuple onlyRow() throws Exception {
        Table table = gallery.getMetadataTable();
        table.open();
        QueryResult result = table.query();
        try {
            // Fails when the table is empty; otherwise the first row returned is taken, and the
            // result is closed in finally.
            assertNotNull(result.hasMoreElements() ? "" : null);
            return result.nextElement();
        } finally {
            result.close();
        }
    }


}
