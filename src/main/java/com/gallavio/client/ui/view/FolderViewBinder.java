package com.gallavio.client.ui.view;

import com.gallavio.storage.Tuple;

/**
 * Fills a folder view from a row of the folders table.
 */
public interface FolderViewBinder {

    void bindFolderView(FolderView folderView, Tuple folder);
}
