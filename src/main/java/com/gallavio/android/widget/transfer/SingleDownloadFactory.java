/*
 * Turns a queued download request into a runnable SingleDownload. It finds the refreshable plugin
 * named by the request, reads the item's row from that plugin's metadata table, and takes the file
 * name and remote URL from the row. It then picks a local directory, creating it if missing. Each
 * download also gets its own interrupt signal from TransferCompositionRoot.
 */
package com.gallavio.android.widget.transfer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.engine.SaveItemsFileNameGenerator;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.SingleTransferFactory;
import com.gallavio.transfer.download.PendingDownload;
import com.gallavio.transfer.download.SingleDownload;
import com.gallavio.util.StringUtil;

import java.io.File;

public class SingleDownloadFactory implements SingleTransferFactory<SingleDownload, PendingDownload> {

    @NonNull
    private final Controller controller;

    public SingleDownloadFactory(@NonNull Controller controller) {
        this.controller = controller;
    }

    @Nullable
    @Override
    public SingleDownload create(@NonNull PendingDownload pendingDownload) {
        RefreshablePlugin refreshable =
                controller.getRefreshablePluginManager().getRefreshablePlugin(pendingDownload.getRefreshableId());

        Long itemId = pendingDownload.getItemId();

        Table metadataTable = refreshable.getMetadataTable();

        Tuple tuple = MediaMetadataUtils.retrieveItemTuple(itemId, metadataTable);

        // No metadata row for the item means there is nothing to download, so the caller gets null
        // instead of a SingleDownload.
        if (tuple == null) {
            return null;
        }

        String fileName = SaveItemsFileNameGenerator.getFileNameForTuple(tuple);

        String remoteUrl = tuple.getStringField(tuple.getColIndexOrThrow("item_remote_url"));

        String forcedDirectory = pendingDownload.getForcedDirectory();

        String localDirectory;

        // A non-empty forced directory from the request takes precedence over the media type's
        // default directory. If the chosen directory cannot be created, localDirectory stays null
        // and is passed to SingleDownload as null.
        if (StringUtil.isNotNullNorEmpty(forcedDirectory)) {
            localDirectory = checkDirectory(new File(forcedDirectory));
        } else {
            File localDefaultDirectory = MediaTypePluginManager.getLocalDefaultDirectory(tuple);
            localDirectory = checkDirectory(localDefaultDirectory);
        }

        String tempDirectory = refreshable.getTempDirectory();

        return new SingleDownload(itemId, remoteUrl, fileName, localDirectory, tempDirectory, metadataTable, refreshable,
                controller, TransferCompositionRoot.createDownloadInterrupt(pendingDownload));
    }

    /**
     * Returns the path of dir when it already exists or could be created, otherwise null. A null
     * dir, such as a missing default directory, also yields null.
     */
    @Nullable
    private String checkDirectory(@Nullable File dir) {
        if (dir != null && ensureDirectoryCreation(dir)) {
            return dir.getPath();
        }

        return null;
    }

    /**
     * mkdirs also creates missing parent directories and returns false when creation fails. An
     * existing path counts as success whether or not it is a directory.
     */
    private boolean ensureDirectoryCreation(@NonNull File dir) {
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }
}
