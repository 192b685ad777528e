package com.gallavio.client.ui;

import com.gallavio.client.ui.view.FullSourceView;

/**
 * A screen showing a source's items filtered by an album or an artist.
 */
public interface SourceFilteredView extends Screen {

    /**
     * @return the full source view shown now, or null when none is
     */
    FullSourceView getCurrentFullSourceVIew();

    /** Makes the options menu anew, after the album changed. */
    void reloadOptionsMenu();
}
