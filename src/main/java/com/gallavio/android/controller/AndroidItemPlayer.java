package com.gallavio.android.controller;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.Screen;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;

/**
 * An {@link ItemPlayer} that plays on the device: the playback's current item is played from its
 * file when the device holds it, else streamed from its address on the server.
 */
public abstract class AndroidItemPlayer extends ItemPlayer {

    private static final String TAG_LOG = AndroidItemPlayer.class.getSimpleName();

    /**
     * Told when the player reaches the end of an item.
     */
    public interface OnCompletionListener extends MediaPlayer.OnCompletionListener {
    }

    /** Whether the next play is the first since the player was paused. */
    private boolean first;

    public AndroidItemPlayer(Controller controller, RefreshablePlugin refreshablePlugin, int status) {
        super(controller, refreshablePlugin, status);
    }

    /**
     * Plays the item at url (a file path or an address) whose row is itemData.
     * @param skipEncoding whether the url's file name is not yet encoded
     * @param onError run when the item can't be read
     */
    protected abstract boolean play(String url, String mimeType, Context ctx, Runnable onError, boolean skipEncoding,
                                    Tuple itemData);

    @Override
    public boolean play(Screen screen) {
        Playback playback = getPlayback();
        Tuple tuple = playback != null ? playback.getItemAt(playback.getPosition()).getTuple() : null;
        Activity activity = screen != null ? screen.getUiScreen() : null;
        if (tuple == null) {
            Log.error(TAG_LOG, () -> "No item to play at " + (playback != null ? playback.getPosition() : null));
            return false;
        }
        String path = MediaMetadataUtils.isLocalItem(tuple) ? MediaMetadataUtils.getItemPath(tuple) : null;
        boolean local = path != null && new File(path).isFile();
        String uri = MediaMetadataUtils.getItemUri(tuple);
        String url = local ? path : uri != null ? uri : MediaMetadataUtils.getItemStringValue("item_remote_url", tuple);
        String mimeType = MediaMetadataUtils.getItemStringValue("mime", tuple);
        Runnable onError = () -> Log.error(TAG_LOG, () -> "Cannot read " + url);
        return play(url, mimeType, activity, onError, false, tuple);
    }

    /**
     * The address the native player reads: a file of the device, or the server's address.
     */
    protected Uri preparePlay(String url, String mimeType, Context ctx) {
        Log.debug(TAG_LOG, () -> "Preparing " + url + " (" + mimeType + ")");
        return url.startsWith("/") ? Uri.fromFile(new File(url)) : Uri.parse(url);
    }

    protected void setFirst(boolean first) {
        this.first = first;
    }
}
