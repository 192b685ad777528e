package com.gallavio.client.source.origin.dropbox;

import com.gallavio.client.source.origin.OriginMetadata;
import com.gallavio.client.source.origin.OriginMetadataItemInfoFactory;

/**
 * Details of a picture imported from Dropbox: the generic ones and the source.
 */
public class DropboxPicturesMetadataItemInfoFactory extends OriginMetadataItemInfoFactory {

    public DropboxPicturesMetadataItemInfoFactory(OriginMetadata originMetadata) {
        super(originMetadata);
    }
}
