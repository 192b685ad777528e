/*
 * Plays the phone's song and the account's track through the app's screens. The test installs a
 * media store, a phone media player and a create listener that remembers the newest MediaPlayer.
 * It then adds a tagged song to the phone and a track to the server, and refreshes the music
 * plugin. Rows are found by title with row, which lays the list out first. Each tap's started
 * intent opens the track screen, and the test checks the recorded player's state or data source.
 */
package com.gallavio.android.source.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.android.activities.AndroidMainScreen;
import com.gallavio.android.activities.AndroidOpenTrackScreen;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import host.MediaStoreProvider;
import host.PhoneApplication;
import host.PhoneMediaPlayer;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * The phone's songs in home's Music tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class MusicFullViewTest {

    private SapiServer server;
    /** The media player the app created last: the one it plays on. */
    private MediaPlayer player;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A song put on the phone comes in with the refresh's first scan, with its tags; the Music tab
     * shows its title and artist, and tapping it opens the track screen, which plays it. A track only on the account
     * comes in under its file name, and is streamed from the server.
     */
    @Test
    public void aSongOfThePhoneShowsWithItsArtistAndPlays() throws Exception {
        MediaStoreProvider mediaStore = MediaStoreProvider.install();
        PhoneMediaPlayer.install();
        // Each new player overwrites the field, so at each assertion player is the last one
        // created. The listener has to be set before any screen creates a player.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        server = TestAccount.signIn();
        mediaStore.addFile(new File("src/test/resources/media/first_song.mp3"), "Music");
        long id = server.addItem("demo", "cloud.mp3", "audio");
        server.setItemContent("demo", id, java.nio.file.Files.readAllBytes(new File("src/test/resources/media/first_song.mp3").toPath()));
        Controller.getInstance().getRefreshTrigger().refresh(new int[] {RefreshablePluginManager.MUSIC_ID}, false);

        AndroidMainScreen home = Robolectric.buildActivity(AndroidMainScreen.class).setup().get();
        home.findViewById(R.id.main_screen_music).performClick();
        // The phone's song is looked for by its tag title, and the account's track by its file
        // name.
        assertTrue("the songs are not listed", TestAccount.settle(() -> row(home, "First Song") != null
                && row(home, "cloud.mp3") != null));
        View row = row(home, "First Song");
        assertEquals("The Testers", text(row, R.id.audiothumbnail_artist));

        row.performClick();
        // Takes the intent the tap started from the application's queue. The second tap's intent
        // is taken the same way further down.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the song opened no screen", opened);
        assertEquals(AndroidOpenTrackScreen.class.getName(), opened.getComponent().getClassName());
        AndroidOpenTrackScreen track = Robolectric.buildActivity(AndroidOpenTrackScreen.class, opened).setup().get();
        // Runs the tasks posted to the main looper, so the work the track screen scheduled is done
        // before the title and the player state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First Song", ((TextView) track.findViewById(R.id.open_track_title)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        row(home, "cloud.mp3").performClick();
        Robolectric.buildActivity(AndroidOpenTrackScreen.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the account's track was not streamed", shadowOf(player).getDataSource());
    }

    /** The music list's row showing the title, or null. */
    private static View row(AndroidMainScreen home, String title) {
        RecyclerView list = home.findViewById(R.id.fullsource_list);
        if (list == null) {
            return null;
        }
        // RecyclerView adds child views only when it is laid out, so measuring it and laying it
        // out at 480 by 800 is what gives getChildCount something to return. Each call repeats
        // this, which lets the settle conditions see rows that arrived since the last check.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The null check skips rows that have no title view, which text would otherwise reach
            // with a null view.
            if (child.findViewById(R.id.audiothumbnail_title) != null && text(child, R.id.audiothumbnail_title).equals(title)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Reads the text of a view inside the row by its id. That view must exist and be a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
