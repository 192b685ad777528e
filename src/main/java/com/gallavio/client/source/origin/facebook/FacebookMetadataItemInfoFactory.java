/*
 * Adds an album row to the inherited details. It finds the item's Facebook origin row through the
 * item's metadata key and reads that row's album_name column.
 */
package com.gallavio.client.source.origin.facebook;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.origin.OriginMetadata;
import com.gallavio.client.source.origin.OriginMetadataItemInfoFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.util.StringUtil;

import java.util.List;

/**
 * Details of a picture imported from Facebook: the generic ones, the source and the Facebook
 * album it was in.
 */
public class FacebookMetadataItemInfoFactory extends OriginMetadataItemInfoFactory {

    public FacebookMetadataItemInfoFactory(OriginMetadata originMetadata) {
        super(originMetadata);
    }

    @Override
    public List<MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
        List<MetadataInfo> info = super.getMetadataInfo(metadata, sortOrder, localization);
        Tuple originItem = getOriginItem(metadata);
        // A null origin row leaves only the inherited details. That happens when the item has no
        // key, has no Facebook row, or its row cannot be read.
        if (originItem != null) {
            String album = originItem.getStringFieldOrNullIfUndefined(originItem.getColIndexOrThrow("album_name"));
            // An undefined or empty album name adds no row, so the list never shows a blank album.
            if (StringUtil.isNotNullNorEmpty(album)) {
                info.add(new MetadataInfo("album_name", localization.getLanguage("open_track_album"), album));
            }
        }
        return info;
    }
}
