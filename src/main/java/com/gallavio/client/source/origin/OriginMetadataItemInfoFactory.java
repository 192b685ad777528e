package com.gallavio.client.source.origin;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.source.metadata.MetadataItemInfoFactory;
import com.gallavio.storage.Tuple;

import java.util.List;

/**
 * The details of an item imported from an online origin: the generic ones, then the origin it
 * came from ("Source").
 */
public class OriginMetadataItemInfoFactory extends MetadataItemInfoFactory {

    protected final OriginMetadata originMetadata;

    public OriginMetadataItemInfoFactory(OriginMetadata originMetadata) {
        this.originMetadata = originMetadata;
    }

    @Override
    public List<MetadataInfo> getMetadataInfo(Tuple metadata, String sortOrder, Localization localization) {
        List<MetadataInfo> info = super.getMetadataInfo(metadata, sortOrder, localization);
        info.add(new MetadataInfo("origin", localization.getLanguage("open_track_file_source"),
                localization.getLanguage("service_display_name__" + originMetadata.getOriginName())));
        return info;
    }

    /**
     * The origin row of the item, or null when the origin keeps none for it.
     */
    protected Tuple getOriginItem(Tuple metadata) {
        Object key = metadata.getKey();
        if (key == null) {
            return null;
        }
        return originMetadata.getItemWithMetadataId(Long.parseLong(key.toString()));
    }
}
