package com.gallavio.montage.factory;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.montage.provider.DefaultRemoteItemsProvider;
import com.real.realtimes.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Montage items from the server's copies only (a shared label's items are not on the device).
 */
public class OnlineMediaItemListFactory implements IMediaItemListFactory {

    private final DefaultRemoteItemsProvider remoteItemsProvider;

    public OnlineMediaItemListFactory(DefaultRemoteItemsProvider remoteItemsProvider) {
        this.remoteItemsProvider = remoteItemsProvider;
    }

    @Override
    public List<MediaItem> create(Label label) {
        return create(remoteItemsProvider.getItems(label));
    }

    @Override
    public List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        return create(remoteItemsProvider.getItems(itemsIds, refreshablePlugin));
    }

    private List<MediaItem> create(List<com.gallavio.org.json.me.JSONObject> remoteItems) {
        List<MediaItem> items = new ArrayList<>();
        for (com.gallavio.org.json.me.JSONObject remote : remoteItems) {
            MediaItemFactory.createRemote(remote).ifPresent(items::add);
        }
        return items;
    }
}
