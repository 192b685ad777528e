/*
 * Plays songs from the phone's music table on the track screen under Robolectric, with
 * PhoneApplication as the app. setUp registers a ShadowMediaPlayer create listener before anything
 * plays, signs in, installs PhoneMediaPlayer and files two mp3 files from the test resources
 * straight into the music plugin's metadata table, keeping their local ids in songs. The test
 * opens the first song through a Previewer, builds the track screen from the intent it started,
 * and drives the screen's buttons and seek bar. After each action it idles the main looper so the
 * screen's handlers and the player state settle before they are checked.
 */
package com.gallavio.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.controller.Previewer;
import com.gallavio.client.controller.QueryResultProvider;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

import host.PhoneApplication;
import host.PhoneMediaPlayer;
import sapiserver.SapiServer;
import testsupport.TestAccount;

/**
 * The phone's songs played from the track screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PhoneApplication.class)
public class AndroidOpenTrackScreenTest {

    private SapiServer server;
    /** The media player the app created last: the one it plays on. */
    private MediaPlayer player;
    private final java.util.List<Long> songs = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Registered before sign-in and before any screen exists; each new player replaces the
        // field, so it holds the one created last.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
        server = TestAccount.signIn();
        PhoneMediaPlayer.install();
        Table music = Controller.getInstance().getRefreshablePluginManager()
                .getRefreshablePlugin(RefreshablePluginManager.MUSIC_ID).getMetadataTable();
        songs.add(fileSong(music, "src/test/resources/media/first_song.mp3", "First Song"));
        songs.add(fileSong(music, "src/test/resources/media/second_song.mp3", "Second Song"));
        // Clears activities started during setUp so the test's first getNextStartedActivity is the
        // one the Previewer started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A song of the phone opened from the music list (the list's tap opens its items through the
     * Previewer) plays on the track screen; pause pauses it, the seek bar moves it and play resumes
     * it. Previous at the first track and next at the last stay where they are, next plays the next
     * track, and at the end of the last one the player stops.
     */
    @Test
    public void aSongOfThePhonePlaysAndPauses() throws Exception {
        RefreshablePlugin plugin = Controller.getInstance().getRefreshablePluginManager()
                .getRefreshablePlugin(RefreshablePluginManager.MUSIC_ID);
        // The anonymous QueryResultProvider overrides nothing; it only carries the two filed ids,
        // positioned on the first.
        new Previewer(plugin, Controller.getInstance()).open(new QueryResultProvider() {
        }.withItemIds(songs).atItemId(songs.get(0)), 1, null);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the song opened no screen", opened);
        assertEquals(AndroidOpenTrackScreen.class.getName(), opened.getComponent().getClassName());
        ActivityController<AndroidOpenTrackScreen> controller = Robolectric.buildActivity(AndroidOpenTrackScreen.class, opened).setup();
        AndroidOpenTrackScreen track = controller.get();
        // Lets the screen start its player before the player's state is read.
        shadowOf(Looper.getMainLooper()).idle();

        String first = titleOf(track);
        assertTrue(first, first.toLowerCase().contains("song"));
        assertEquals(ShadowMediaPlayer.State.STARTED, currentPlayerState());
        assertEquals(View.VISIBLE, track.findViewById(R.id.open_track_pause).getVisibility());

        track.findViewById(R.id.open_track_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, currentPlayerState());
        assertEquals(View.VISIBLE, track.findViewById(R.id.open_track_play).getVisibility());

        SeekBar seekBar = track.findViewById(R.id.open_track_seekbar);
        // Calls the listener directly as a user change (fromUser true) to progress 300; the
        // player's position, in ms, must then read 300, so progress maps one to one onto ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 300, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, player.getCurrentPosition());

        track.findViewById(R.id.open_track_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, currentPlayerState());

        // At the first of the two tracks, previous leaves the title unchanged.
        track.findViewById(R.id.open_track_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, titleOf(track));

        track.findViewById(R.id.open_track_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String second = titleOf(track);
        assertFalse(first.equals(second));
        assertEquals(ShadowMediaPlayer.State.STARTED, currentPlayerState());

        // A second next, now at the last track, keeps the second title.
        track.findViewById(R.id.open_track_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, titleOf(track));

        // Advances the looper clock one minute, past the end of the song; the play button then
        // shows again and the title stays on the last track, so playback did not wrap to the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(View.VISIBLE, track.findViewById(R.id.open_track_play).getVisibility());
        assertEquals(second, titleOf(track));
        // Runs the activity through pause, stop and destroy before the test returns.
        controller.pause().stop().destroy();
    }

    /** Files a song of the phone in the music table, as the phone's scan does. */
    private static long fileSong(Table table, String path, String title) throws Exception {
        File file = new File(path);
        // Inserts a row with the columns a scan of the phone would fill, then reads the whole
        // table back to find the row with this trackTitle and learn its key.
        table.open();
        Tuple row = table.createNewRow();
        set(row, "name", file.getName());
        set(row, "media_type", "audio");
        set(row, "mime", "audio/mpeg");
        set(row, "size", file.length());
        set(row, "item_path", file.getAbsolutePath());
        set(row, "trackTitle", title);
        set(row, "trackArtist", "The Testers");
        table.insert(row);
        QueryResult result = table.query();
        // Stays -1 if no row has the title; when several match, the last one wins.
        long id = -1;
        while (result.hasMoreElements()) {
            Tuple filed = result.nextElement();
            if (title.equals(filed.getStringFieldOrNullIfUndefined(filed.getColIndexOrThrow("trackTitle")))) {
                id = (Long) filed.getKey();
            }
        }
        result.close();
        return id;
    }

    private static void set(Tuple row, String column, Object value) {
        row.setField(row.getColIndexOrThrow(column), value);
    }

    private static String titleOf(AndroidOpenTrackScreen track) {
        return ((TextView) track.findViewById(R.id.open_track_title)).getText().toString();
    }

    /**
     * Reads the state from the shadow of the player created last.
     */
    private ShadowMediaPlayer.State currentPlayerState() {
        return shadowOf(player).getState();
    }
}
