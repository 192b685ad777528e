package com.gallavio.client.source.origin.instagram;

import com.gallavio.client.source.origin.OriginMetadata;
import com.gallavio.client.source.origin.OriginMetadataItemInfoFactory;

/**
 * Details of a picture or video imported from Instagram: the generic ones and the source.
 */
public class InstagramMetadataItemInfoFactory extends OriginMetadataItemInfoFactory {

    public InstagramMetadataItemInfoFactory(OriginMetadata originMetadata) {
        super(originMetadata);
    }
}
