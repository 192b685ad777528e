package com.gallavio.android.controller;

/**
 * Albums shown with their details (items count) and menu.
 */
public class DetaileAlbumRVAdapterProvider extends LabelListRvAdapterProvider {

    public DetaileAlbumRVAdapterProvider() {
        super(true);
    }
}
