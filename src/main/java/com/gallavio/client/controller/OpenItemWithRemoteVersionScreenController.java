package com.gallavio.client.controller;

import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.OpenItemScreen;
import com.gallavio.network.ConnectivityChangeMessage;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Controller of a screen that opens the items of a {@link Playback} one at a time, each read from
 * the device or, when the device has no copy, from the server. It plays the current item with its
 * {@link ItemPlayer}, moves to the next or previous one, and shows the item again when the
 * connection comes back (the server's version may then be read).
 */
public abstract class OpenItemWithRemoteVersionScreenController implements BusMessageHandler {

    private static final String TAG_LOG = OpenItemWithRemoteVersionScreenController.class.getSimpleName();

    protected final Controller controller;
    protected final Localization localization;
    protected final Customization customization;

    protected RefreshablePlugin refreshablePlugin;
    protected ItemPlayer player;
    protected Playback playback;
    protected OpenItemScreen screen;
    protected Tuple currentItemTuple;

    private final List<Runnable> postponedUntilScreenReady = new ArrayList<>();

    protected OpenItemWithRemoteVersionScreenController() {
        controller = Controller.getInstance();
        localization = controller.getLocalization();
        customization = controller.getCustomization();
        Bus.getInstance().registerMessageHandler(ConnectivityChangeMessage.class, this);
    }

    /**
     * The items to open, at the position of the first one, and the player of the plugin's items.
     */
    public void init(RefreshablePlugin refreshablePlugin, Playback playback, ItemPlayer player) {
        this.refreshablePlugin = refreshablePlugin;
        this.playback = playback;
        this.player = player;
        player.setPlayback(playback);
    }

    /**
     * Attaches the screen (null detaches it); what was postponed until it is ready runs now.
     */
    public void setScreen(OpenItemScreen screen) {
        this.screen = screen;
        if (screen != null) {
            List<Runnable> postponed = new ArrayList<>(postponedUntilScreenReady);
            postponedUntilScreenReady.clear();
            for (Runnable runnable : postponed) {
                runnable.run();
            }
        }
    }

    protected void postponeUntilScreenReady(Runnable runnable) {
        if (screen != null) {
            runnable.run();
        } else {
            postponedUntilScreenReady.add(runnable);
        }
    }

    /**
     * Shows the current item.
     */
    public void open() {
        restartHideActionBarCountdown();
        postponeUntilScreenReady(this::showCurrentItem);
    }

    protected void showCurrentItem() {
        currentItemTuple = playback.getItemAt(getCurrentPosition()).getTuple();
        if (currentItemTuple == null) {
            Log.error(TAG_LOG, () -> "No item at " + getCurrentPosition());
            return;
        }
        setDetails(currentItemTuple);
        pasteItemOnto(getCurrentPosition());
    }

    public Playback.Position getCurrentPosition() {
        return playback.getPosition();
    }

    /**
     * Plays the current item.
     */
    protected void doPlay() {
        player.setPlayback(playback);
        if (!player.play(screen)) {
            controller.getDisplayManager().showMessage(screen,
                    localization.getLanguageWithSource("open_item_unplayable", refreshablePlugin.getTag()));
        }
    }

    public void onPlay() {
        doPlay();
    }

    public void onPause() {
        player.pause();
    }

    /**
     * Opens and plays the next item; false at the last one.
     */
    public boolean next() {
        return moveAndPlay(1);
    }

    /**
     * Opens and plays the previous item; false at the first one.
     */
    public boolean previous() {
        return moveAndPlay(-1);
    }

    private boolean moveAndPlay(int step) {
        int track = getCurrentPosition().getTrack() + step;
        if (track < 0 || track >= playback.size()) {
            return false;
        }
        playback.moveTo(playback.new Position(track));
        showCurrentItem();
        onPlay();
        return true;
    }

    public boolean isPlaying() {
        return player.getStatus() == 2;
    }

    public boolean isPreparing() {
        return player.getStatus() == 1;
    }

    /**
     * Deletes the current item from the device and the server.
     * @return false when it is not deleted
     */
    protected boolean deleteCurrentItem() {
        Long itemId = playback.getItemAt(getCurrentPosition()).getItemId();
        if (itemId == null) {
            return false;
        }
        Vector<Long> ids = new Vector<>();
        ids.add(itemId);
        new DeleteItemsHandler(refreshablePlugin, controller).deleteItems(ids);
        return true;
    }

    protected Long getSize(Tuple tuple) {
        Long size = MediaMetadataUtils.getItemSize(tuple);
        return size != null ? size : 0L;
    }

    /**
     * The item's share links, or null when it is not shared.
     */
    protected String[] getExportsInfoForDetails(Tuple tuple) {
        String exported = MediaMetadataUtils.getItemStringValue("exported", tuple);
        return StringUtil.isNotNullNorEmpty(exported) ? exported.split(",") : null;
    }

    /**
     * Releases the player and stops listening to the bus.
     */
    public void close() {
        Bus.getInstance().unregisterMessageHandler(ConnectivityChangeMessage.class, this);
        player.release();
        setScreen(null);
    }

    protected abstract void setDetails(Tuple item);

    /**
     * Shows the item at position in the screen's image.
     */
    protected abstract void pasteItemOnto(Playback.Position position);

    /**
     * The user touched the screen: the action bar stays shown a while longer.
     */
    public abstract void restartHideActionBarCountdown();

    protected abstract boolean isPreviewImageZoomable();

    /**
     * When the connection comes back the item is shown again.
     */
    @Override
    public void receiveMessage(BusMessage message) {
        if (message instanceof ConnectivityChangeMessage
                && ((ConnectivityChangeMessage) message).getNetworkStatus().isConnected()
                && screen != null) {
            screen.getUiScreen().runOnUiThread(this::showCurrentItem);
        }
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }
}
