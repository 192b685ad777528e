package com.gallavio.client.ui.view;

import android.database.Cursor;

import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.ThumbnailsGridView;

/**
 * A grid of all the items of a source, with the source's folders above them.
 */
public interface FullSourceView extends ThumbnailsGridView {

    RefreshablePlugin getRefreshablePlugin();

    ThumbnailsGridViewController getController();

    /** Shows or hides the items. */
    void setMetadataActive(boolean active);

    /** Shows or hides the folders. */
    void setFoldersActive(boolean active);

    /** Shows the folders of the cursor. */
    void updateFolders(Cursor folders);

    /** The item sections depend on the order; they are made anew on the next load. */
    void invalidateSectionFactory();

    /**
     * Shows the empty view when there are no items.
     * @param reload whether the empty view's content is made anew
     */
    void updateEmptyView(boolean reload);
}
