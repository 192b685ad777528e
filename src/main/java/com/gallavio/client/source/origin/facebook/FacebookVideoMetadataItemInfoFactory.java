package com.gallavio.client.source.origin.facebook;

import com.gallavio.client.source.origin.OriginMetadata;

/**
 * Details of a video imported from Facebook: as for its pictures (the album comes from the same
 * origin rows).
 */
public class FacebookVideoMetadataItemInfoFactory extends FacebookMetadataItemInfoFactory {

    public FacebookVideoMetadataItemInfoFactory(OriginMetadata originMetadata) {
        super(originMetadata);
    }
}
