package com.gallavio.client.ui.view;

/**
 * Makes the thumbnail views of one media type for one screen.
 */
public interface ThumbnailViewFactory {

    /**
     * @return the view for grid layouts
     */
    ThumbnailView createGridThumbnailView();

    /**
     * @return the view for mosaic layouts
     */
    ThumbnailView createMosaicThumbnailView();

    /**
     * @return the view shown for an item being transferred
     */
    ThumbnailView createOperationsThumbnailView();

    /**
     * @return the view shown as a label cover
     */
    ThumbnailView createCoverThumbnailView();
}
