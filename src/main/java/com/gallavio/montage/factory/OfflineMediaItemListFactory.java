package com.gallavio.montage.factory;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.montage.provider.DefaultLocalItemsProvider;
import com.gallavio.montage.provider.DefaultRemoteItemsProvider;
import com.gallavio.storage.Tuple;
import com.real.realtimes.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Montage items from the device's files where they are there, and from the server's copy of the
 * others, in the order of the rows.
 */
public class OfflineMediaItemListFactory implements IMediaItemListFactory {

    private final DefaultLocalItemsProvider localItemsProvider;
    private final DefaultRemoteItemsProvider remoteItemsProvider;

    public OfflineMediaItemListFactory(DefaultLocalItemsProvider localItemsProvider,
                                       DefaultRemoteItemsProvider remoteItemsProvider) {
        this.localItemsProvider = localItemsProvider;
        this.remoteItemsProvider = remoteItemsProvider;
    }

    @Override
    public List<MediaItem> create(Label label) {
        return create(localItemsProvider.getItems(label));
    }

    @Override
    public List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        return create(localItemsProvider.getItems(itemsIds, refreshablePlugin));
    }

    private List<MediaItem> create(List<Tuple> rows) {
        List<String> remoteGuids = new ArrayList<>();
        for (Tuple row : rows) {
            if (!MediaItemFactory.createLocal(row).isPresent()) {
                remoteGuids.add(MediaMetadataUtils.getItemGuid(row));
            }
        }
        Map<String, MediaItem> remoteItems = new HashMap<>();
        for (com.gallavio.org.json.me.JSONObject remote : remoteItemsProvider.getItems(remoteGuids)) {
            MediaItemFactory.createRemote(remote).ifPresent(item -> remoteItems.put(remote.optString("id"), item));
        }
        List<MediaItem> items = new ArrayList<>();
        for (Tuple row : rows) {
            Optional<MediaItem> local = MediaItemFactory.createLocal(row);
            MediaItem item = local.isPresent() ? local.get() : remoteItems.get(MediaMetadataUtils.getItemGuid(row));
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
