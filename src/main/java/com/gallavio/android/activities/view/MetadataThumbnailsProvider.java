package com.gallavio.android.activities.view;

import android.graphics.Bitmap;

import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.util.BitmapUtils;

/**
 * The thumbnails of an item known only by its basic metadata (as the pic of the day is): they are
 * downloaded from the urls the metadata gives.
 */
public class MetadataThumbnailsProvider {

    private final MetadataBasicInfo metadata;

    public MetadataThumbnailsProvider(MetadataBasicInfo metadata) {
        this.metadata = metadata;
    }

    /**
     * @return the big thumbnail, or null when there is no url or it cannot be downloaded
     */
    public Bitmap getBigThumbnailBitmap() {
        String url = metadata.getBigThumbUrl();
        return url != null ? BitmapUtils.INSTANCE.getBitmap(url) : null;
    }
}
