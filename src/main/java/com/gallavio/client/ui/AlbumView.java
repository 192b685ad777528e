package com.gallavio.client.ui;

import com.gallavio.client.controller.LabelViewPresenter;
import com.gallavio.client.controller.MontageView;

/**
 * The screen of one album: its items, and a header with the album's cover, name, date, items
 * and a montage button.
 */
public interface AlbumView extends LabelViewPresenter.LabelView, MontageView {

    /**
     * Reads the album's label again and shows it in the header.
     */
    void loadAlbum();
}
