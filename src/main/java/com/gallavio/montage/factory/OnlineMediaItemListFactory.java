/*
 * Builds every montage item from the server's metadata, never from device files. Each input gives
 * at most one item, and any step that yields none drops it, so the result keeps input order but
 * can be shorter.
 */
package com.gallavio.montage.factory;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.montage.provider.DefaultRemoteItemsProvider;
import com.real.realtimes.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds montage items from the server only (for items that are not the user's own, such as a
 * shared label's).
 */
public class OnlineMediaItemListFactory implements IMediaItemListFactory {

    private final DefaultRemoteItemsProvider remoteItemsProvider;

    public OnlineMediaItemListFactory(DefaultRemoteItemsProvider remoteItemsProvider) {
        this.remoteItemsProvider = remoteItemsProvider;
    }

    @Override
    public List<MediaItem> create(Label label) {
        List<MediaItem> items = new ArrayList<>();
        for (String itemGuid : remoteItemsProvider.getItemGuids(label)) {
            // Passing the label lets a shared label's items be read through that label.
            remoteItemsProvider.getItem(itemGuid, label)
                    .map(MediaItemFactory::createRemote).orElse(Optional.empty())
                    .ifPresent(items::add);
        }
        return items;
    }

    @Override
    public List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        List<MediaItem> items = new ArrayList<>();
        for (Long itemId : itemsIds) {
            // The local row serves only to find the guid. The remote read then treats the item as
            // the user's own, with no shared label.
            Optional.ofNullable(MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable()))
                    .map(MediaMetadataUtils::getItemGuid)
                    .map(remoteItemsProvider::getItem).orElse(Optional.empty())
                    .map(MediaItemFactory::createRemote).orElse(Optional.empty())
                    .ifPresent(items::add);
        }
        return items;
    }
}
