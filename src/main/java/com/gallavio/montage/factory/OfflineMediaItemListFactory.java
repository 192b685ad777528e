/*
 * For each requested item, tries a montage item built from its local row first and one built from
 * the server's metadata second. Both methods walk their input in order and keep only the items one
 * of the two paths produced, so the result follows input order but can be shorter.
 */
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
import java.util.List;

/**
 * Builds montage items from the files on the device where it can, and from the server for the
 * items the device has no usable file of.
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
        List<MediaItem> items = new ArrayList<>();
        // The label's member guids come from the server provider, even though each item is then
        // looked up locally first.
        for (String itemGuid : remoteItemsProvider.getItemGuids(label)) {
            // map gives an Optional of an Optional, which orElse flattens. A row that createLocal
            // cannot turn into an item also falls through to the server.
            Optional<MediaItem> item = localItemsProvider.getItem(itemGuid)
                    .map(MediaItemFactory::createLocal).orElse(Optional.empty());
            if (!item.isPresent()) {
                // The label goes along so that a shared label's items are read through that label.
                item = remoteItemsProvider.getItem(itemGuid, label)
                        .map(MediaItemFactory::createRemote).orElse(Optional.empty());
            }
            item.ifPresent(items::add);
        }
        return items;
    }

    @Override
    public List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        List<MediaItem> items = new ArrayList<>();
        for (Long itemId : itemsIds) {
            // The row is read from the passed source, and the same row later gives the guid for
            // the server read.
            Optional<Tuple> tuple = localItemsProvider.getItem(itemId, refreshablePlugin);
            Optional<MediaItem> item = tuple.map(MediaItemFactory::createLocal).orElse(Optional.empty());
            if (!item.isPresent()) {
                // Only an item the server already holds (it has a guid) can be read from there.
                item = tuple.map(MediaMetadataUtils::getItemGuid)
                        .map(remoteItemsProvider::getItem).orElse(Optional.empty())
                        .map(MediaItemFactory::createRemote).orElse(Optional.empty());
            }
            item.ifPresent(items::add);
        }
        return items;
    }
}
