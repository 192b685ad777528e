package com.gallavio.client.source.origin.dropbox;

import com.gallavio.client.source.origin.OriginMetadata;
import com.gallavio.client.source.origin.OriginMetadataItemInfoFactory;

/**
 * Details of a video imported from Dropbox: the generic ones and the source.
 */
public class DropboxVideosMetadataItemInfoFactory extends OriginMetadataItemInfoFactory {

    public DropboxVideosMetadataItemInfoFactory(OriginMetadata originMetadata) {
        super(originMetadata);
    }
}
