/*
 * Loads display metadata (name, size, media type, thumbnail path) for a transferred item as an
 * Observable, reading the fields from the item's row in its source's metadata table. load races
 * the thumbnail lookup against a 300 ms timer, so a text-only entry can appear quickly and the one
 * with a thumbnail follows.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.TransferredItem;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.media.MediaItemHelper;
import com.gallavio.transfer.ItemMetadata;
import com.gallavio.transfer.MetadataSource;
import com.gallavio.util.StringUtil;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class ItemMetadataSource implements MetadataSource<TransferredItem, ItemMetadata> {

    /**
     * Each column helper returns null for a null tuple, so metadata can still be built when the
     * row lookup yields nothing.
     */
    private static String mediaTypeOf(com.gallavio.client.storage.Tuple storageItem) {
        if (storageItem != null) {
            return storageItem.getStringField(storageItem.getColumnIndex("media_type"));
        } else {
            return null;
        }
    }

    private static Long itemSize(com.gallavio.client.storage.Tuple storageItem) {
        if (storageItem != null) {
            return storageItem.getLongField(storageItem.getColumnIndex("size"));
        } else {
            return null;
        }
    }

    private static String itemName(com.gallavio.client.storage.Tuple storageItem) {
        if (storageItem != null) {
            return storageItem.getStringField(storageItem.getColumnIndex("name"));
        } else {
            return null;
        }
    }

    private static ThumbnailsProvider createThumbnailsProvider(TransferredItem item) {
        return new ThumbnailsProvider(item.source, Controller.getInstance());
    }

    private static com.gallavio.client.storage.Tuple buildStorageItem(TransferredItem item) {
        return MediaItemHelper.getItem(item.id, item.source.getMetadataTable());
    }

    @Override
    public Observable<ItemMetadata> load(TransferredItem transferredItem) {
        // TransferredItem.EMPTY yields a stream that completes without emitting.
        if (TransferredItem.EMPTY.equals(transferredItem)) {
            return Observable.empty();
        } else {
            com.gallavio.client.storage.Tuple storageItem = buildStorageItem(transferredItem);
            // Keeps only thumbnail infos with a non-empty path and takes the first, so at most one
            // metadata with a thumbnail is emitted, and the stream completes empty when none has a
            // path.
            Observable<ItemMetadata> pp =
                    createThumbnailsProvider(transferredItem).getThumbnails(storageItem, transferredItem.source)
                            .filter(info -> StringUtil.isNotEmpty(info.thumbnailPath)).map(info -> info.thumbnailPath)
                            .firstElement().map(thumb -> new ItemMetadata(
                                    itemName(storageItem), itemSize(storageItem),
                                    mediaTypeOf(storageItem),thumb)

                            ).toObservable();
            // One timer serves as the wait for the first thumbnail and, through metadata -> delay,
            // between items. If it fires first, the fallback emits the text-only metadata and then
            // subscribes to pp again: a thumbnail ready at 500 ms arrives after the entry sent at
            // 300 ms, while one ready at 100 ms is the only emission. switchIfEmpty sends the
            // text-only entry when no thumbnail path is found.
            Observable<Long> delay = Observable.timer(300, TimeUnit.MILLISECONDS);
            Observable<ItemMetadata> nodata = Observable.just(
                    new ItemMetadata(
                            itemName(storageItem), itemSize(storageItem),
                            mediaTypeOf(storageItem),null


                    )
            );
            // Emit the metadata without thumbnail if the thumbnail is not ready within the delay
            return pp.timeout(
                    delay,
                    metadata -> delay,
                    pp.startWith(nodata)).switchIfEmpty(nodata);

        }
    }
}
