package com.gallavio.client.ui;

/**
 * A widget showing a source's items as thumbnails, in one of the {@link LayoutType}s.
 */
public interface ThumbnailsGridView extends Widget {

    /**
     * How the thumbnails are laid out: cells of one size, cells sized by the items' aspect
     * ratio, or one row per item.
     */
    enum LayoutType {
        Grid,
        Mosaic,
        List
    }

    LayoutType getLayoutType();
}
