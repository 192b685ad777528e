package com.gallavio.client.source;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.sapisync.source.util.HttpDownloader;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Dimension;
import com.gallavio.util.Log;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.Size;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the thumbnail and preview files of an item. Local files recorded in the item's
 * "thumbnail_path" / "preview_path" come first; a local picture or video without them gets a
 * thumbnail made from its file, one the phone's media store holds by uri only gets the store's thumbnail
 * ("provider://ID"); a remote item gets the server's thumbnail (or preview) downloaded
 * into the cache directory. A path found or made is written back into the item's row.
 */
public class ThumbnailsProvider {

    private static final String TAG_LOG = ThumbnailsProvider.class.getSimpleName();

    /**
     * The thumbnail and preview files of an item, and the item's own file; each null when there
     * is none on the device.
     */
    public static class ThumbnailInfo {

        public enum Kind {
            THUMBNAIL,
            PREVIEW
        }

        public String thumbnailPath;
        public String previewPath;
        public String itemPath;

        public boolean isAvailable(Kind kind) {
            return get(kind) != null;
        }

        public String get(Kind kind) {
            return kind == Kind.PREVIEW ? previewPath : thumbnailPath;
        }

        /**
         * The largest picture there is: the preview, else the thumbnail, else the item's file.
         */
        public String getBest() {
            if (previewPath != null) {
                return previewPath;
            }
            if (thumbnailPath != null) {
                return thumbnailPath;
            }
            return itemPath;
        }

        boolean hasThumbnailOrPreview() {
            return thumbnailPath != null || previewPath != null;
        }
    }

    /**
     * Names the cache files a plugin's downloaded thumbnails and previews are kept in.
     */
    public interface ThumbnailsNameProvider {

        String getThumbnailName(Tuple item);

        String getPreviewName(Tuple item);

        /** Names by the item's server id: "thumb_<guid>.jpg" and "preview_<guid>.jpg". */
        ThumbnailsNameProvider BY_GUID = new ThumbnailsNameProvider() {
            @Override
            public String getThumbnailName(Tuple item) {
                return "thumb_" + MediaMetadataUtils.getItemGuid(item) + ".jpg";
            }

            @Override
            public String getPreviewName(Tuple item) {
                return "preview_" + MediaMetadataUtils.getItemGuid(item) + ".jpg";
            }
        };
    }

    private final SapiRemoteItemsRetriever remoteItemsRetriever;
    private final ThumbnailsNameProvider namesProvider;
    private final Controller controller;

    public ThumbnailsProvider(RefreshablePlugin plugin, Controller controller) {
        this(plugin.getSapiRemoteItemsRetriever(), plugin.getThumbnailsNameProvider(), controller);
    }

    public ThumbnailsProvider(SapiRemoteItemsRetriever remoteItemsRetriever,
                              ThumbnailsNameProvider namesProvider,
                              Controller controller) {
        this.remoteItemsRetriever = remoteItemsRetriever;
        this.namesProvider = namesProvider != null ? namesProvider : ThumbnailsNameProvider.BY_GUID;
        this.controller = controller;
    }

    /**
     * The thumbnail, preview and item files the row names that exist on the device.
     */
    public static ThumbnailInfo getLocalThumbnails(Tuple item) {
        ThumbnailInfo info = new ThumbnailInfo();
        if (item == null) {
            return info;
        }
        info.thumbnailPath = existingOrNull(readPath(item, "thumbnail_path"));
        info.previewPath = existingOrNull(readPath(item, "preview_path"));
        info.itemPath = existingOrNull(readPath(item, "item_path"));
        return info;
    }

    public Observable<ThumbnailInfo> getThumbnailsAsync(Tuple item, RefreshablePlugin plugin) {
        return getThumbnailsAsync(item, plugin, true, null);
    }

    public Observable<ThumbnailInfo> getThumbnailsAsync(Tuple item, RefreshablePlugin plugin, Size size) {
        return getThumbnailsAsync(item, plugin, true, size);
    }

    /**
     * Emits the item's thumbnails once found (nothing when there are none), on an io thread.
     * With isDigitalLife a local item without thumbnails gets one made from its file. A size
     * larger than the preferred thumbnail asks the server for the preview rather than the
     * thumbnail.
     */
    public Observable<ThumbnailInfo> getThumbnailsAsync(Tuple item, RefreshablePlugin plugin,
                                                        boolean isDigitalLife, Size size) {
        return Observable.<ThumbnailInfo>create(emitter -> {
            ThumbnailInfo info = getThumbnails(item, plugin, isDigitalLife, size);
            if (info != null) {
                emitter.onNext(info);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private ThumbnailInfo getThumbnails(Tuple item, RefreshablePlugin plugin, boolean isDigitalLife, Size size) {
        if (item == null) {
            return null;
        }
        ThumbnailInfo info = getLocalThumbnails(item);
        if (info.hasThumbnailOrPreview()) {
            return info;
        }
        Table table = plugin != null ? plugin.getMetadataTable() : null;
        if (isDigitalLife && info.itemPath != null) {
            info.thumbnailPath = createLocalThumbnail(item, info.itemPath, table);
        }
        if (!info.hasThumbnailOrPreview() && info.itemPath == null) {
            info.thumbnailPath = getMediaStoreThumbnail(item);
        }
        if (!info.hasThumbnailOrPreview() && StringUtil.isNotNullNorEmpty(MediaMetadataUtils.getItemGuid(item))) {
            if (wantsPreview(size)) {
                info.previewPath = getRemotePreview(item, table);
            } else {
                info.thumbnailPath = getRemoteThumbnail(item, table);
            }
        }
        return info.hasThumbnailOrPreview() || info.itemPath != null ? info : null;
    }

    /**
     * Downloads the server's smallest thumbnail of the item, records it in the item's row and
     * returns its path; null when the server has none or the download fails.
     */
    public String getRemoteThumbnail(Tuple item, Table table) {
        return getRemote(item, table, false);
    }

    /**
     * As {@link #getRemoteThumbnail}, with the server's largest thumbnail, recorded as preview.
     */
    public String getRemotePreview(Tuple item, Table table) {
        return getRemote(item, table, true);
    }

    private String getRemote(Tuple item, Table table, boolean preview) {
        if (item == null) {
            return null;
        }
        String column = preview ? "preview_path" : "thumbnail_path";
        String local = existingOrNull(readPath(item, column));
        if (local != null) {
            return local;
        }
        String guid = MediaMetadataUtils.getItemGuid(item);
        if (remoteItemsRetriever == null || StringUtil.isNullOrEmpty(guid)) {
            return null;
        }
        try {
            SapiRemoteItemsRetriever.RemoteItemInfo remote = remoteItemsRetriever.getItem(guid);
            if (remote == null || remote.singleItem == null || remote.singleItem.item == null) {
                return null;
            }
            String url = pickThumbnailUrl(remote.singleItem.item.optJSONArray("thumbnails"), preview);
            if (url == null) {
                return null;
            }
            String name = preview ? namesProvider.getPreviewName(item) : namesProvider.getThumbnailName(item);
            File target = new File(getMediaUtils().getCacheDirectory(), name);
            OutputStream out = new FileOutputStream(target);
            try {
                new HttpDownloader().download(url, out);
            } finally {
                out.close();
            }
            String path = target.getAbsolutePath();
            savePath(item, column, path, table);
            return path;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get the remote thumbnail of item " + guid, e);
            return null;
        }
    }

    /**
     * The url of the smallest (or, for a preview, the largest) of the thumbnails by their "size".
     */
    static String pickThumbnailUrl(JSONArray thumbnails, boolean largest) {
        if (thumbnails == null || thumbnails.length() == 0) {
            return null;
        }
        String url = null;
        long chosen = 0;
        for (int i = 0; i < thumbnails.length(); i++) {
            JSONObject thumbnail = thumbnails.optJSONObject(i);
            if (thumbnail == null || StringUtil.isNullOrEmpty(thumbnail.optString("url"))) {
                continue;
            }
            long size = thumbnail.optLong("size", 0L);
            if (url == null || (largest ? size > chosen : size < chosen)) {
                url = thumbnail.optString("url");
                chosen = size;
            }
        }
        return url;
    }

    private String createLocalThumbnail(Tuple item, String itemPath, Table table) {
        String mediaType = MediaMetadataUtils.getMediaMetadataType(item);
        if (!"picture".equals(mediaType) && !"video".equals(mediaType)) {
            return null;
        }
        try {
            MediaUtils mediaUtils = getMediaUtils();
            Dimension dimension = mediaUtils.getPreferredThumbnailDimension();
            String name = "thumb_local_" + item.getKey() + ".jpg";
            ThumbnailCreationInfo creationInfo =
                    new ThumbnailCreationInfo(new File(mediaUtils.getCacheDirectory(), name).getAbsolutePath());
            boolean created = "video".equals(mediaType)
                    ? mediaUtils.createVideoThumbnail(itemPath, dimension.getWidth(), dimension.getHeight(), creationInfo)
                    : mediaUtils.createPictureThumbnail(itemPath, dimension.getWidth(), dimension.getHeight(), creationInfo);
            if (!created) {
                return null;
            }
            if (item.containsColumn("thumbnail_aspect_ratio") && creationInfo.getAspectRatio() > 0) {
                item.setField(item.getColIndexOrThrow("thumbnail_aspect_ratio"), creationInfo.getDbAspectRatio());
            }
            savePath(item, "thumbnail_path", creationInfo.getFilePath(), table);
            return creationInfo.getFilePath();
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot create the thumbnail of " + itemPath, e);
            return null;
        }
    }

    /**
     * An item the phone's media store holds by uri only (no file path, as with scoped storage):
     * "provider://ID", the media store's own thumbnail of its row, which the thumbnail views load.
     */
    private static String getMediaStoreThumbnail(Tuple item) {
        String uri = readPath(item, "item_uri");
        String mediaType = item.containsColumn("media_type") ? MediaMetadataUtils.getMediaMetadataType(item) : null;
        if (uri == null || !uri.startsWith("content://media/")
                || (!"picture".equals(mediaType) && !"video".equals(mediaType))) {
            return null;
        }
        String id = uri.substring(uri.lastIndexOf('/') + 1);
        return id.matches("\\d+") ? "provider://" + id : null;
    }

    private boolean wantsPreview(Size size) {
        if (size == null) {
            return false;
        }
        Dimension thumbnail = getMediaUtils().getPreferredThumbnailDimension();
        return size.getWidth() > thumbnail.getWidth() || size.getHeight() > thumbnail.getHeight();
    }

    private MediaUtils getMediaUtils() {
        return controller.getMediaUtils();
    }

    private static void savePath(Tuple item, String column, String path, Table table) {
        if (!item.containsColumn(column)) {
            return;
        }
        item.setField(item.getColIndexOrThrow(column), path);
        if (table != null) {
            MediaMetadataUtils.updateItem(item, table);
        }
    }

    private static String readPath(Tuple item, String column) {
        if (!item.containsColumn(column)) {
            return null;
        }
        String path = item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow(column));
        if (path != null && path.startsWith("file://")) {
            path = path.substring(7);
        }
        return StringUtil.isNullOrEmpty(path) ? null : path;
    }

    private static String existingOrNull(String path) {
        return path != null && new File(path).exists() ? path : null;
    }
}
