package com.gallavio.client.source.origin.facebook;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.origin.OriginMetadata;

/**
 * Facebook's data on the items imported from it: the album they were in.
 */
public class FacebookMetadata extends OriginMetadata {

    public FacebookMetadata(SourcePlugin sourcePlugin) {
        super(sourcePlugin, "facebook", new String[] { "album_name" });
    }
}
