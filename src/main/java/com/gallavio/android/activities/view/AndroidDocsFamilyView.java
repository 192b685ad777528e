package com.gallavio.android.activities.view;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MetadataItemUtils;

/**
 * The family hub's documents tab: the files posted to the family, each with its size and the
 * date it was posted.
 */
public class AndroidDocsFamilyView extends AndroidGalleryFamilyView {

    @Override
    protected boolean isShown(String mediaType) {
        return "file".equals(mediaType);
    }

    @Override
    protected String getSubtitle(Tuple item, Localization localization) {
        String size = MetadataItemUtils.getFileSizeAsHuman(MediaMetadataUtils.getItemSize(item), localization);
        String posted = super.getSubtitle(item, localization);
        return size.isEmpty() ? posted : size + " - " + posted;
    }
}
