/*
 * Checks that the music's selective upload offers a song that arrived after the first scan, and
 * that uploading it from there adds it to the music. The test waits for the music plugin's first
 * scan, adds the song, opens the selective upload screen for the music plugin id and waits until
 * row finds the song. It then expects the music table to be empty, selects all and uploads through
 * the menu, and waits for the table to hold one item.
 */
package com.gallavio.android.source.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidSourceSelectiveUploadScreen;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.MediaSourcePluginConfig;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import host.MediaStoreProvider;
import host.PhoneApplication;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * The music's selective upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class MusicSelectiveUploadViewTest {

    private SapiServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A song put on the phone after the first scan is listed by the music's selective upload, whose scan leaves it
     * out of the music; picked (select all) and uploaded, it joins the music.
     */
    @Test
    public void aSongPickedJoinsTheMusic() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.install();
        server = TestAccount.signIn();
        MediaSourcePlugin music = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager()
                .getRefreshablePlugin(RefreshablePluginManager.MUSIC_ID);
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {RefreshablePluginManager.MUSIC_ID}, false);
        // Orders the steps: the song is added only once the config reports the first scan as done.
        assertTrue(TestAccount.settle(() -> ((MediaSourcePluginConfig) music.getConfig()).isFirstScanDone()));
        mediaStore.addFile(new File("src/test/resources/media/second_song.mp3"), "Music");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidSourceSelectiveUploadScreen.class);
        // The plugin id travels to the screen as an extra under this key.
        intent.putExtra("REFRESHABLE_PLUGIN_ID_PARAM", RefreshablePluginManager.MUSIC_ID);
        AndroidSourceSelectiveUploadScreen screen = Robolectric.buildActivity(AndroidSourceSelectiveUploadScreen.class, intent)
                .setup().get();
        assertTrue("the song is not listed", TestAccount.settle(() -> row(screen) != null));
        // Listing the song must not add it, so the music's table is still empty at this point.
        assertEquals(0, music.getMetadataTable().getSize());

        shadowOf(screen).clickMenuItem(R.id.menuid_multiselect_selectall);
        shadowOf(screen).clickMenuItem(R.id.menuid_selectiveupload_upload);
        // Menu items are clicked through the screen's shadow. Select all comes first, so the
        // upload covers the listed song.
        assertTrue("the song did not join the music", TestAccount.settle(() -> size(music) == 1));
    }

    private static View row(AndroidSourceSelectiveUploadScreen screen) {
        RecyclerView list = screen.findViewById(R.id.fullsource_list);
        // Without measuring and laying out, the RecyclerView has no children to scan.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.audiothumbnail_title);
            // contentEquals compares against the CharSequence directly, with no conversion to
            // String first.
            if (title != null && "Second Song".contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int size(MediaSourcePlugin music) {
        try {
            // Returns -1 on any exception. A read that fails while the upload is under way then
            // counts as "not yet 1" instead of ending the wait with an error.
            return music.getMetadataTable().getSize();
        } catch (Exception e) {
            return -1;
        }
    }
}
