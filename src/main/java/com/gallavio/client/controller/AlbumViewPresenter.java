package com.gallavio.client.controller;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.AlbumView;

/**
 * Presenter of an album screen.
 */
public class AlbumViewPresenter extends LabelViewPresenter {

    private final AlbumView albumView;

    public AlbumViewPresenter(Controller controller, AlbumView view, SourcePlugin sourcePlugin,
                              Long labelId, LabelItemsProvider itemsProvider) {
        super(controller, view, sourcePlugin, labelId, itemsProvider);
        this.albumView = view;
    }

    /**
     * The header collapsed to the album's title: the montage button went with it, so its tip is
     * closed.
     */
    public void onTitleShown() {
        albumView.showMontageTip(false);
    }
}
