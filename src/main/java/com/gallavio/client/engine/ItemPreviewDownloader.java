package com.gallavio.client.engine;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * Downloads the preview of a cloud picture (its "item_remote_url": the metadata table keeps no
 * preview url) as thumb_preview_&lt;id&gt;_v12.jpg and records it as the item's "preview_path".
 */
public class ItemPreviewDownloader extends ItemDownloader {

    public ItemPreviewDownloader(Tuple item, Table metadata, String tempDirectory, String targetDirectory,
                                 ItemMetadataRefresher itemMetadataRefresher) {
        super(item, metadata, tempDirectory, targetDirectory, itemMetadataRefresher);
    }

    @Override
    protected String getItemUrl() {
        return MediaMetadataUtils.getItemStringValue("item_remote_url", item);
    }

    @Override
    protected String composeFileName() {
        return composePreviewFileName();
    }

    @Override
    protected String composeTempFileName() {
        return composePreviewTempFileName();
    }

    @Override
    protected void updateLocalPath(String fullItemPath) {
        MediaMetadataUtils.updateItemValue(item, "preview_path", fullItemPath, metadata);
    }
}
