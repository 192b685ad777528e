package com.gallavio.client.ui.view;

import com.gallavio.client.ui.Widget;

import java.io.File;

/**
 * A widget browsing the folders of the device file system, one folder at a time.
 */
public interface FileBrowserView extends Widget {

    /**
     * Shows the path of the folder being browsed.
     */
    void setPath(String path);

    /**
     * The text shown when the folder holds nothing.
     */
    void setEmptyViewText(String emptyViewText);

    /**
     * The folder being browsed, or null before browsing starts.
     */
    File getCurrentFolder();

    /**
     * @return true when the back press was handled by moving up a folder
     */
    boolean onBackPressed();
}
