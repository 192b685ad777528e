package com.gallavio.android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemLocation;
import com.gallavio.client.controller.ItemLocationArrayPlayback;
import com.gallavio.client.controller.ItemPlayer;
import com.gallavio.client.controller.Playback;
import com.gallavio.client.controller.SaveItemsHandler;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;
import java.util.Vector;

/**
 * Shows an item that can be played. An item on the device is played at once; an item only in the
 * cloud is played from its address through {@link #playRemotely}. Playing hands the item to an
 * app of the device that views its type.
 */
public abstract class PlayableItemSourceHolderFragment extends PictureSourceHolderFragment {

    private static final String TAG_LOG = PlayableItemSourceHolderFragment.class.getSimpleName();

    /**
     * Plays the item.
     * @return false when the item can't be played (it has neither a file on the device nor an address)
     */
    public boolean onPlay() {
        RefreshablePlugin plugin = getRefreshablePlugin();
        ItemLocation itemLocation = new ItemLocation(getItemId(), plugin);
        Tuple tuple = itemLocation.getTuple();
        if (tuple == null) {
            return false;
        }
        ItemPlayer player = new ViewerItemPlayer(plugin);
        if (getLocalFile(tuple) != null || (MediaMetadataUtils.isLocalItem(tuple) && getAddress(tuple) != null)) {
            return play(player, itemLocation);
        }
        if (MediaMetadataUtils.isRemoteItem(tuple) && getAddress(tuple) != null) {
            playRemotely(player, itemLocation);
            return true;
        }
        return false;
    }

    /**
     * Plays an item that is only in the cloud.
     */
    protected void playRemotely(ItemPlayer player, ItemLocation itemLocation) {
        if (isConnectionAvailableOrDisplayMessage()) {
            play(player, itemLocation);
        }
    }

    private boolean play(ItemPlayer player, ItemLocation itemLocation) {
        ItemLocationArrayPlayback playback = new ItemLocationArrayPlayback(itemLocation);
        playback.moveTo(playback.new Position(0));
        player.setPlayback(playback);
        try {
            return player.play((Screen) getActivity());
        } finally {
            playback.release();
        }
    }

    /**
     * Downloads the item to the device, then plays it. While the download runs the fragment shows
     * its progress if {@link #useSourceHolderFragmentNetworkProgress()}.
     */
    protected void downloadAndOpen() {
        Vector<Long> ids = new Vector<>();
        ids.add(getItemId());
        showNetworkProgress(true);
        new SaveItemsHandler(getRefreshablePlugin(), Controller.getInstance())
                .saveItems(ids, true, (Screen) getActivity(), null, () -> {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            showNetworkProgress(false);
                            onPlay();
                        });
                    }
                }, false);
    }

    /**
     * Whether this fragment shows its own progress while it waits on the network.
     */
    protected boolean useSourceHolderFragmentNetworkProgress() {
        return false;
    }

    private void showNetworkProgress(boolean show) {
        View v = getView();
        if (v != null && useSourceHolderFragmentNetworkProgress()) {
            v.findViewById(R.id.source_holder_progress).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private static File getLocalFile(Tuple tuple) {
        if (!MediaMetadataUtils.isLocalItem(tuple)) {
            return null;
        }
        String path = MediaMetadataUtils.getItemPath(tuple);
        return path != null && new File(path).isFile() ? new File(path) : null;
    }

    /** The item's address: its uri, else its address on the server. */
    private static String getAddress(Tuple tuple) {
        String uri = MediaMetadataUtils.getItemUri(tuple);
        return uri != null ? uri : MediaMetadataUtils.getItemStringValue("item_remote_url", tuple);
    }

    /**
     * Plays the playback's current item in an app of the device that views its type: its file when
     * it is on the device, else its address.
     */
    private static class ViewerItemPlayer extends ItemPlayer {

        ViewerItemPlayer(RefreshablePlugin plugin) {
            super(Controller.getInstance(), plugin, 0);
        }

        @Override
        public boolean play(Screen screen) {
            Playback playback = getPlayback();
            Tuple tuple = playback.getItemAt(playback.getPosition()).getTuple();
            Activity activity = screen != null ? screen.getUiScreen() : null;
            if (tuple == null || activity == null) {
                return false;
            }
            File file = getLocalFile(tuple);
            Uri uri = file != null
                    ? PlatformFactory.createMediaUtils().getUriFromFileProvider(file)
                    : Uri.parse(getAddress(tuple));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, MediaMetadataUtils.getItemStringValue("mime", tuple));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setStatus(1);
            try {
                activity.startActivity(intent);
                setStatus(2);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.error(TAG_LOG, "No app plays " + uri, e);
                setStatus(0);
                return false;
            }
        }
    }
}
