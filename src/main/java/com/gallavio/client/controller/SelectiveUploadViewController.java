package com.gallavio.client.controller;

import io.reactivex.Observable;

import java.util.List;
import java.util.Vector;

/**
 * Controller of a screen where the user picks the device items to upload.
 */
public interface SelectiveUploadViewController {

    /**
     * Imports the selected items, so they get uploaded.
     * @return the ids of each imported page of items
     */
    Observable<List<Long>> importSelectedItems();

    int getSelectedItemsCount();

    /** @return the size of the largest selected item */
    long getSelectedItemsMaxSize();

    int getSelectedIllicitItemsCount();

    Vector getSelectedIllicitItemsIds();

    void setScanningInProgress(boolean isScanningInProgress);

    /** @return whether the back key was handled */
    boolean onBackPressed();

    /** @return whether the search key was handled */
    boolean onSearchPressed();
}
