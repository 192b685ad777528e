package com.gallavio.client.mediatype;

import com.gallavio.client.source.Folders;
import com.gallavio.client.source.MediaSyncItem;
import com.gallavio.client.source.TupleFiller;
import com.gallavio.sapisync.source.MediaJSONObject;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Dimension;
import com.gallavio.util.MediaUtils;

/**
 * Fills the columns every media type has from the item's SAPI JSON. The row is of an item that
 * is on the server: in the digital life, synchronized and not dirty. Of a row the item had
 * before, the device's columns (local file, thumbnails, folder) are kept.
 */
public class BaseTupleFiller implements TupleFiller {

    private static final String[] DEVICE_COLUMNS = {
            "item_path", "item_uri", "thumbnail_path", "preview_path", "native_folder_name", "exported"
    };

    /** The upload_content_status of an item whose content is on the server (see MediaMetadataUtils.isOnCloud). */
    private static final long CONTENT_ON_CLOUD = 2L;

    /** The thumbnail and preview sizes this device shows, to pick among the item's thumbnails. */
    protected final Dimension preferredThumbDimension;
    protected final Dimension preferredPreviewDimension;

    /**
     * @param folders the source's folders; an item's folder is not a column of its row, so the
     *                fillers don't read them
     */
    public BaseTupleFiller(Folders folders, MediaUtils mediaUtils) {
        preferredThumbDimension = mediaUtils.getPreferredThumbnailDimension();
        preferredPreviewDimension = mediaUtils.getPreferredPreviewDimension();
    }

    @Override
    public void populateTupleWithMetadata(Tuple tuple, Tuple oldTuple, MediaSyncItem item) {
        MediaJSONObject json = item.getMediaJSONObject();
        String mediaType = json.getMediaType() != null ? json.getMediaType() : item.getType();
        tuple.setField(tuple.getColIndexOrThrow("guid"), item.getGuid());
        tuple.setField(tuple.getColIndexOrThrow("name"), json.getName());
        tuple.setField(tuple.getColIndexOrThrow("media_type"), mediaType);
        if (json.getMimeType() != null) {
            tuple.setField(tuple.getColIndexOrThrow("mime"), json.getMimeType());
        }
        tuple.setField(tuple.getColIndexOrThrow("size"), json.getSize());
        tuple.setField(tuple.getColIndexOrThrow("creation_date"), json.getCreationDate());
        tuple.setField(tuple.getColIndexOrThrow("modification_date"), json.getModificationDate());
        tuple.setField(tuple.getColIndexOrThrow("item_remote_url"), json.getUrl());
        tuple.setField(tuple.getColIndexOrThrow("item_etag"), json.getEtag());
        tuple.setField(tuple.getColIndexOrThrow("origin"), json.getOrigin());
        tuple.setField(tuple.getColIndexOrThrow("favorite"), json.isFavorite() ? 1L : 0L);
        tuple.setField(tuple.getColIndexOrThrow("synchronized"), 1L);
        tuple.setField(tuple.getColIndexOrThrow("dirty"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("dirty_content"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("deleted"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("item_remote_dirty"), 0L);
        tuple.setField(tuple.getColIndexOrThrow("upload_content_status"), CONTENT_ON_CLOUD);
        tuple.setField(tuple.getColIndexOrThrow("upload_permanent_errors"), 0L);
        if (oldTuple != null) {
            for (String column : DEVICE_COLUMNS) {
                int index = oldTuple.getColIndexOrThrow(column);
                if (!oldTuple.isUndefined(index)) {
                    tuple.setField(tuple.getColIndexOrThrow(column), oldTuple.getField(index));
                }
            }
        }
    }
}
