package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavio.android.source.media.music.EmbeddedMediaPlayer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemLocation;
import com.gallavio.client.controller.ItemLocationArrayPlayback;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.OpenTrackScreenController;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import java.util.Vector;

/**
 * An opened music track: its details, its progress (a seek bar), play and pause, previous and
 * next track. Its arguments are the plugin id ("REFRESHABLE_PLUGIN_ID_PARAM"), the ids of the
 * tracks it goes through (EXTRA_ITEM_IDS) and the index of the one opened (EXTRA_START_INDEX),
 * which starts playing at once; at the end of a track the next one plays.
 */
public class AndroidOpenTrackScreen extends BaseScreenActivity implements OpenItemScreen, BusMessageHandler {

    public static final String EXTRA_ITEM_IDS = "ITEM_IDS";
    public static final String EXTRA_START_INDEX = "START_INDEX";

    private OpenTrackScreenController trackController;
    private EmbeddedMediaPlayer player;
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_open_track);
        setTitle(R.string.open_track_screen_title);
        Controller controller = Controller.getInstance();
        RefreshablePlugin plugin = controller.getRefreshablePluginManager().getRefreshablePlugin(
                getIntent().getIntExtra("REFRESHABLE_PLUGIN_ID_PARAM", RefreshablePluginManager.MUSIC_ID));
        ItemLocationArrayPlayback playback = new ItemLocationArrayPlayback();
        long[] ids = getIntent().getLongArrayExtra(EXTRA_ITEM_IDS);
        for (long id : ids != null ? ids : new long[0]) {
            playback.add(new ItemLocation(id, plugin));
        }
        playback.moveTo(playback.new Position(getIntent().getIntExtra(EXTRA_START_INDEX, 0)));

        player = new EmbeddedMediaPlayer(controller, plugin, mp -> {
            if (!trackController.next()) {
                player.stopForGood();
            }
        });
        trackController = new OpenTrackScreenController();
        trackController.init(plugin, playback, player);

        findViewById(R.id.open_track_play).setOnClickListener(v -> trackController.onPlay());
        findViewById(R.id.open_track_pause).setOnClickListener(v -> trackController.onPause());
        findViewById(R.id.open_track_next).setOnClickListener(v -> trackController.next());
        findViewById(R.id.open_track_previous).setOnClickListener(v -> trackController.previous());
        seekBar = findViewById(R.id.open_track_seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    trackController.seekTrackTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        BusService.registerMessageHandler(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
        trackController.setScreen(this);
        trackController.open();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackController.onResume();
    }

    @Override
    protected void onPause() {
        trackController.stopTrackUpdater();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        BusService.unregisterMessageHandler(ItemPlayer.ItemPlayerStatusChangeMessage.class, this);
        player.stopForGood();
        trackController.close();
        super.onDestroy();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }

    /* OpenItemScreen */

    @Override
    public void setDetails(String name, Long size, Vector details, Vector detailValues, String shared,
                          String[] linksDetailValues, boolean copyrighted) {
        ((TextView) findViewById(R.id.open_track_title)).setText(name);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < details.size(); i++) {
            rows.append(details.get(i)).append(": ").append(detailValues.get(i)).append('\n');
        }
        if (shared != null) {
            rows.append(shared).append('\n');
        }
        ((TextView) findViewById(R.id.open_track_details)).setText(rows.toString().trim());
    }

    @Override
    public void setColorAsImage(int color) {
        findViewById(R.id.open_track_image).setBackgroundColor(color);
    }

    @Override
    public void updateTrackProgress(int positionMilliseconds, int durationMilliseconds) {
        seekBar.setMax(Math.max(durationMilliseconds, 0));
        seekBar.setProgress(positionMilliseconds);
        ((TextView) findViewById(R.id.open_track_progress)).setText(getString(R.string.open_track_progress,
                formatTime(positionMilliseconds), durationMilliseconds < 0 ? "-" : formatTime(durationMilliseconds)));
    }

    private static String formatTime(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /* The player's status: pause is offered while it plays or prepares, play otherwise. */

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        boolean playing = ((ItemPlayer.ItemPlayerStatusChangeMessage) message).getStatus() > 0;
        runOnUiThread(() -> {
            findViewById(R.id.open_track_play).setVisibility(playing ? View.GONE : View.VISIBLE);
            findViewById(R.id.open_track_pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        });
    }
}
