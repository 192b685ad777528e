package com.gallavio.client.controller;

import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.AlbumView;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter of an album screen. The album renamed or given a cover shows so in the header: the
 * labels are read again from the server (which keeps the cover), then the album from them.
 */
public class AlbumViewPresenter extends LabelViewPresenter implements BusMessageHandler {

    private final AlbumView albumView;

    public AlbumViewPresenter(Controller controller, AlbumView view, SourcePlugin sourcePlugin,
                              Long labelId, LabelItemsProvider itemsProvider) {
        super(controller, view, sourcePlugin, labelId, itemsProvider);
        this.albumView = view;
        BusService.registerMessageHandler(LabelsBusMessage.class, this);
    }

    /**
     * The header collapsed to the album's title: the montage button went with it, so its tip is
     * closed.
     */
    public void onTitleShown() {
        albumView.showMontageTip(false);
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }

    @Override
    public void receiveMessage(BusMessage message) {
        LabelsBusMessage labelMessage = (LabelsBusMessage) message;
        if (labelMessage.getLabelId() == labelId && labelMessage.getAction() == BusMessage.Action.UPDATED) {
            Completable.fromAction(() -> controller.getLabelsSyncManager().sync(controller))
                    .subscribeOn(Schedulers.io())
                    .doFinally(albumView::loadAlbum)
                    .subscribe(RXUtils.EMPTY_ACTION, RXUtils.LOG_ERROR);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        BusService.unregisterMessageHandler(LabelsBusMessage.class, this);
    }
}
