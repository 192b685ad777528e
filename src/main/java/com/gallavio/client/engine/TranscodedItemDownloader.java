package com.gallavio.client.engine;

import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

/**
 * Downloads the playable (transcoded) copy of a cloud video, which the server gives at the item's
 * "item_remote_url", into the target directory under the item's name. The item stays a cloud
 * item: its rows are not changed, as the copy is found again by its path.
 */
public class TranscodedItemDownloader extends ItemDownloader {

    public TranscodedItemDownloader(Tuple item, Table metadata, String tempDirectory, String targetDirectory,
                                    ItemMetadataRefresher itemMetadataRefresher) {
        super(item, metadata, tempDirectory, targetDirectory, itemMetadataRefresher);
    }

    @Override
    protected String getItemUrl() {
        return item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("item_remote_url"));
    }

    @Override
    protected String composeFileName() {
        return MediaMetadataUtils.getFilename(item);
    }

    @Override
    protected String composeTempFileName() {
        return composeFullTempFileName();
    }

    @Override
    protected void updateLocalPath(String fullItemPath) {
    }
}
