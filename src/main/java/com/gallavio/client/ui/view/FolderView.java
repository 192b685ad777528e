package com.gallavio.client.ui.view;

import com.gallavio.client.source.Folder;

/**
 * A thumbnail that shows a folder instead of an item.
 */
public interface FolderView extends ThumbnailView {

    void setFolder(Folder folder);

    Folder getFolder();

    /**
     * A disabled folder view looks greyed and ignores taps.
     */
    void setViewEnabled(boolean enabled);
}
