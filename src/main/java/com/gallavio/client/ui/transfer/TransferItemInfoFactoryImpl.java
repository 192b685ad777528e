/*
 * Builds the display info for one transfer item: file name, size, media type and, when available,
 * a thumbnail path. File fields come from the item's metadata tuple, and the thumbnail comes from
 * a ThumbnailsProvider. An RxJava timeout makes the stream emit a placeholder with no thumbnail
 * when the thumbnail is slow or missing. Only the NO_ITEM_INFO sentinel gives an empty stream.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.TransferItemInfo;
import com.gallavio.transfer.TransferItemInfoFactory;
import com.gallavio.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class TransferItemInfoFactoryImpl implements TransferItemInfoFactory<ItemInfo, TransferItemInfo> {

    /**
     * How long the first thumbnail attempt may take before the placeholder is emitted.
     */
    private static final long THRESHOLD_FOR_THUMBNAIL_RETRIEVAL_MS = 300;

    @NotNull
    @Override
    public Observable<TransferItemInfo> create(@NotNull ItemInfo info) {
        // The sentinel short-circuits before any metadata or thumbnail lookup, so subscribers get
        // completion with no items.
        if (ItemInfo.NO_ITEM_INFO.equals(info)) {
            return Observable.empty();
        }

        // The tuple may be null; each field getter below then returns null instead of reading a
        // column.
        Tuple fileInfo = getItem(info);
        // Takes only the first thumbnail response and drops it when its path is null or empty, so
        // this stream emits at most one path and may complete with none.
        Observable<String> thumbnailObservable =
                geThumbnailsProvider(info).getThumbnailsAsync(fileInfo, info.refreshablePlugin).firstElement()
                        .filter(thumbnailResponse -> StringUtil.isNotNullNorEmpty(thumbnailResponse.thumbnailPath))
                        .map(thumbnailResponse -> thumbnailResponse.thumbnailPath)
                        .toObservable();


        Observable<TransferItemInfo> thumbnail =
                thumbnailObservable
                        .map(path -> new TransferItemInfo(
                                getFileName(fileInfo),
                                getFileSize(fileInfo),
                                getMediaType(fileInfo),
                                path));
        // The same timer serves as both the first-item and per-item timeout; it fires 300 ms after
        // being subscribed.
        Observable<Long> timeout = Observable.timer(THRESHOLD_FOR_THUMBNAIL_RETRIEVAL_MS, TimeUnit.MILLISECONDS);
        // The fallback works like this. If a path arrives within 300 ms, for example at 100 ms,
        // only the thumbnailed item is emitted. If none arrives by 300 ms, the first attempt is
        // dropped and the stream switches to thumbnail.startWith(placeholder). That emits this
        // null-path item and then subscribes to the thumbnail request a second time, so a path
        // arriving later still follows. If the first attempt completes empty before the timeout,
        // switchIfEmpty emits only the placeholder.
        Observable<TransferItemInfo> placeholder = Observable.just(
                new TransferItemInfo(
                        getFileName(fileInfo),
                        getFileSize(fileInfo),
                        getMediaType(fileInfo),
                        null));
        // Fall back to the placeholder when the thumbnail is slow or missing
        return thumbnail
                .timeout(timeout, (Function<TransferItemInfo, ObservableSource<Long>>) item -> timeout,
                        thumbnail.startWith(placeholder))
                .switchIfEmpty(placeholder);
    }

    /**
     * Creates a new provider on every call, bound to the item's plugin and the Controller
     * singleton.
     */
    private static ThumbnailsProvider geThumbnailsProvider(ItemInfo info) {
        return new ThumbnailsProvider(info.refreshablePlugin, Controller.getInstance());
    }

    private static String getFileName(Tuple fileInfo) {
        // Each getter reads one named column of the tuple by index; a field with no value gives
        // null.
        return fileInfo != null ? fileInfo.getStringFieldOrNullIfUndefined(fileInfo.getColIndexOrThrow("name")) : null;
    }

    private static Long getFileSize(Tuple fileInfo) {
        return fileInfo != null ? fileInfo.getLongFieldOrNullIfUndefined(fileInfo.getColIndexOrThrow("size")) : null;
    }

    private static String getMediaType(Tuple fileInfo) {
        return fileInfo != null ? fileInfo.getStringFieldOrNullIfUndefined(fileInfo.getColIndexOrThrow("media_type")) : null;
    }

    /**
     * Looks the item up by its id in the metadata table of the item's own plugin.
     */
    private static Tuple getItem(ItemInfo info) {
        return MediaMetadataUtils.retrieveItemTuple(info.itemId, info.refreshablePlugin.getMetadataTable());
    }
}
