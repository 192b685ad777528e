/*
 * Checks how the item page plays a video held on the server while the bandwidth saver is on. The
 * test signs in, turns the saver on, and fakes connectivity with mobile data active and no Wi-Fi.
 * It adds a video on the server marked as transcoding and files it in the gallery's metadata table
 * as a server-only row. Its page is opened through a Previewer. Tapping play must first raise the
 * saver's question, whose negative button leaves no toast. After switching to Wi-Fi, tapping play
 * again must show a toast that the video is being fetched and a transcoding question whose
 * negative button offers to download and play.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.Previewer;
import com.gallavio.client.controller.SingleItemQueryResultProvider;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * A server video is streamed under the bandwidth saver's rule, and only once the server has
 * transcoded it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class VideoServerPlaybackTest {

    /**
     * Id of the gallery plugin, used both to look it up and to tell the item provider which plugin
     * holds the item.
     */
    private static final int GALLERY_ID = 2048;

    private SapiServer server;
    private RefreshablePlugin gallery;
    private Localization localization;

    @Before
    public void setUp() throws Exception {
        server = TestAccount.signIn();
        gallery = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(GALLERY_ID);
        localization = Controller.getInstance().getLocalization();
        // Clears started activities so open() reads the intent started by its own Previewer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * With the bandwidth saver on (Wi-Fi only) and the phone on mobile data, a server video is not
     * streamed: the saver's question comes first. On Wi-Fi, while the server is still transcoding
     * it, the page says it is getting the video, then that it is being transcoded, offering to
     * retry or to download and play.
     */
    @Test
    public void aServerVideoWaitsForTheSaverAndTheTranscoding() throws Exception {
        Configuration configuration = Controller.getInstance().getConfiguration();
        // Turns the bandwidth saver on; commit stores the key and load reads it back so the
        // configuration in use sees the new value.
        configuration.saveIntKey("BANDWIDTH_SAVER_STATUS", 1);
        configuration.commit();
        configuration.load();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile data is the active network and the Wi-Fi entry is removed, so the saver's Wi-Fi
        // rule stops streaming.
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        long id = server.addItem("demo", "movie.mp4", "video");
        // "P" is the server status the page must report as still transcoding once streaming is
        // allowed.
        server.setItemTranscodingStatus("demo", id, "P");
        AndroidOpenItemScreen page = open(addServerVideo(id));

        page.findViewById(R.id.openitem_btnplay).performClick();
        Dialog saver = awaitDialog(null);
        assertNotNull("the saver asked nothing", saver);
        assertEquals(localization.getLanguage("bandwidth_saver_download_question"), messageOf(saver));
        // android.R.id.button2 is the alert's negative button; declining the saver's question must
        // not lead to any toast.
        saver.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Wi-Fi becomes both a known and the active network, so the saver no longer stands in the
        // way.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        page.findViewById(R.id.openitem_btnplay).performClick();
        // The saver's dialog is passed in so the wait skips it and returns only a newer dialog.
        Dialog question = awaitDialog(saver);

        assertEquals(localization.getLanguage("open_video_play_getting_xcoded"), ShadowToast.getTextOfLatestToast());
        assertNotNull("no transcoding question", question);
        assertEquals(localization.getLanguage("open_video_play_xcoding"), messageOf(question));
        // The negative button offers to download the video and play it afterwards, in place of
        // streaming.
        assertEquals(localization.getLanguage("open_video_play_after_download"),
                ((TextView) question.findViewById(android.R.id.button2)).getText().toString());
    }

    private AndroidOpenItemScreen open(long itemId) {
        // The Previewer starts the item page through an intent; the page is then built from that
        // same intent so it receives the item's extras.
        new Previewer(gallery, Controller.getInstance()).open(new SingleItemQueryResultProvider(itemId, GALLERY_ID), -1, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidOpenItemScreen.class.getName(), intent.getComponent().getClassName());
        AndroidOpenItemScreen page = Robolectric.buildActivity(AndroidOpenItemScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Files the server's video in the gallery as an item only on the server, with its address there (as the refresh does). */
    private long addServerVideo(long serverId) throws Exception {
        Table table = gallery.getMetadataTable();
        table.open();
        Tuple row = table.createNewRow();
        set(row, "guid", String.valueOf(serverId));
        set(row, "name", "movie.mp4");
        set(row, "media_type", "video");
        set(row, "mime", "video/mp4");
        set(row, "size", 1000L);
        set(row, "item_remote_url", server.getBaseUrl() + "/mediaserver/" + serverId);
        set(row, "upload_content_status", 2L);
        table.insert(row);
        // The freshly inserted row is the table's only one, so its key is the item id the page is
        // opened with; a key that is not a Long gives -1.
        return onlyRow().getKey() instanceof Long ? (Long) onlyRow().getKey() : -1L;
    }

    private static void set(Tuple row, String column, Object value) {
        // getColIndexOrThrow fails on a column name the table lacks, so a misspelt column stops
        // the test instead of being skipped.
        row.setField(row.getColIndexOrThrow(column), value);
    }

    private Tuple onlyRow() throws Exception {
        Table table = gallery.getMetadataTable();
        table.open();
        QueryResult result = table.query();
        try {
            // The message is empty or null, so the assertion fails exactly when the table has no
            // rows; with rows, the first one returned is taken.
            assertNotNull(result.hasMoreElements() ? "" : null);
            return result.nextElement();
        } finally {
            // Closed in finally, also when the assertion fails.
            result.close();
        }
    }

    private static String messageOf(Dialog dialog) {
        // android.R.id.message is the alert's message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the page's own thread ask the server, until a dialog other than shown is up (at most 10 s). */
    private static Dialog awaitDialog(Dialog shown) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog must be showing and differ from the one given, since the latest dialog
            // can still be the earlier one.
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(100);
        }
        // Null after the 100 rounds, so the caller's assertNotNull names what never appeared.
        return null;
    }
}
