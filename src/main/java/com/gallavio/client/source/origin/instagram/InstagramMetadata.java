package com.gallavio.client.source.origin.instagram;

import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.origin.OriginMetadata;

/**
 * Instagram's data on the items imported from it: which of them came from Instagram.
 */
public class InstagramMetadata extends OriginMetadata {

    public InstagramMetadata(SourcePlugin sourcePlugin) {
        super(sourcePlugin, "instagram", new String[0]);
    }
}
