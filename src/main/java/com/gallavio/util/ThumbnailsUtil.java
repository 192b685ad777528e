package com.gallavio.util;

import com.gallavio.sapisync.source.MediaJSONObject;

/**
 * Picks among the thumbnails the server keeps for an item.
 */
public class ThumbnailsUtil {

    /**
     * The item's thumbnails that best match the preferred thumbnail and preview dimensions: for
     * each, the smallest thumbnail whose size covers the dimension's longer side, else the
     * biggest one. Element 0 is the thumbnail's match, element 1 the preview's; both are null
     * when the item has no thumbnails.
     */
    public static MediaJSONObject.JSONFileThumbnail[] getBestMatchingThumbnails(
            MediaJSONObject item, Dimension preferredThumbDimension, Dimension preferredPreviewDimension) {
        MediaJSONObject.JSONFileThumbnail[] thumbnails = item.getThumbnails();
        return new MediaJSONObject.JSONFileThumbnail[] {
                getBestMatchingThumbnail(thumbnails, preferredThumbDimension),
                getBestMatchingThumbnail(thumbnails, preferredPreviewDimension)
        };
    }

    private static MediaJSONObject.JSONFileThumbnail getBestMatchingThumbnail(
            MediaJSONObject.JSONFileThumbnail[] thumbnails, Dimension dimension) {
        long wanted = Math.max(dimension.getWidth(), dimension.getHeight());
        MediaJSONObject.JSONFileThumbnail smallestCovering = null;
        MediaJSONObject.JSONFileThumbnail biggest = null;
        for (MediaJSONObject.JSONFileThumbnail thumbnail : thumbnails) {
            if (thumbnail.getSize() >= wanted
                    && (smallestCovering == null || thumbnail.getSize() < smallestCovering.getSize())) {
                smallestCovering = thumbnail;
            }
            if (biggest == null || thumbnail.getSize() > biggest.getSize()) {
                biggest = thumbnail;
            }
        }
        return smallestCovering != null ? smallestCovering : biggest;
    }
}
