package com.gallavio.client.share.common;

import java.util.List;

/**
 * Some items to share as a link are only on the device, so the link cannot hold them yet: their
 * ids (in the metadata table of the refreshable plugin refreshablePluginId) come with it, so they
 * can be uploaded.
 */
public class RemoteContentMismatchException extends Exception {

    private final int refreshablePluginId;
    private final List<Long> localItemIds;

    public RemoteContentMismatchException(int refreshablePluginId, List<Long> localItemIds) {
        this.refreshablePluginId = refreshablePluginId;
        this.localItemIds = localItemIds;
    }

    public int getRefreshablePluginId() {
        return refreshablePluginId;
    }

    public List<Long> getLocalItemIds() {
        return localItemIds;
    }

    public int getLocalItemsCount() {
        return localItemIds.size();
    }
}
