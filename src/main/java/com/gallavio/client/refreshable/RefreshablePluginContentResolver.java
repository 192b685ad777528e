package com.gallavio.client.refreshable;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypeContentResolver;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.source.ContentResolver;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the metadata table in line with the device files. Moved files are relinked through the
 * media provider. Deleted files are reset to remote-only or their rows are removed.
 */
public class RefreshablePluginContentResolver implements ContentResolver {
    private static final String TAG_LOG = RefreshablePluginContentResolver.class.getSimpleName();

    private RefreshablePlugin refreshablePlugin;
    private Controller controller;
    private Object context;

    public RefreshablePluginContentResolver(RefreshablePlugin refreshablePlugin, Controller controller, Object context) {
        this.refreshablePlugin = refreshablePlugin;
        this.controller = controller;
        this.context = context;
    }

    /**
     * Restore the item status and keys based on the item status (status/path). This is called to link the item with
     * its local device file
     *
     * @param item an item
     * @param table the tuples table
     */
    @Override
    public void updateRemoteStatus(Tuple item, Table table) {
        // A null item or table is ignored without any change.
        if (item == null || table == null) {
            return;
        }

        if (!MediaMetadataUtils.isOneMediaHubItem(item)) {
            // The item is not in a oneMediaHub folder, so it is not handled
            return;
        }

        String oldPath = MediaMetadataUtils.getItemPath(item);
        if (StringUtil.isNotNullNorEmpty(oldPath) && new File(oldPath).exists()) {
            // The file is still here, leave the status unchanged
            return;
        }

        if (MediaMetadataUtils.isNotYetValidated(item)) {
            // Checking on media provider only makes sense for items that
            // have been validated
            return;
        }

        // The file is not here anymore; we will remove the item from the
        // phone status or, if the item is on the cloud, we will mark the
        // item as remote only.
        // However, before doing that, we check with the media provider for
        // this item.
        String newPath = getItemPathFromMediaProvider(item);
        if (newPath != null) {
            if (!newPath.equals(oldPath)) {
                // The file has been found with a different path. Update
                // the path with the new one
                item.setField(item.getColIndexOrThrow("item_path"), "file://" + newPath);
                item.setField(item.getColIndexOrThrow("item_remote_dirty"), 0L);
                MediaMetadataUtils.updateItem(item, table);
            }

            // Our work is now ok
            return;
        }

        // The file has not been found, remove it from the items table or
        // mark the item as a remote only item if the item is on the cloud
        if (StringUtil.isNotNullNorEmpty(oldPath)) {
            if (MediaMetadataUtils.isOnCloud(item)) {
                // reset the item to as remote only
                MediaMetadataUtils.restoreItemToRemote(item, table);
            } else {
                // remove it from the item table
                MediaMetadataUtils.removeItem(item.getKey(), table);
            }
        }
    }

    /**
     * Search for the path in media provider; null if not found
     *
     * @param item the item from the items table
     * @return path on phone or null if not found
     */
    private String getItemPathFromMediaProvider(Tuple item) {
        // Returns null when the item's media type has no content resolver, which leads the caller
        // to the deleted-file handling.
        MediaTypeContentResolver mtcr = getMediaTypeContentResolver(item);

        // The media type may have no content resolver
        if (mtcr != null) {
            return mtcr.getItemPathFromMediaProvider(item);
        }
        return null;
    }

    /**
     * Scan for items associated with a file that has been removed. Restore them to remote status if they are on the
     * cloud, otherwise remove them. If a file local to the item is not found, the media provider is searched for
     * the item.
     */
    @Override
    public void updateLocalDeletes() {
        Table items = refreshablePlugin.getMetadataTable();
        QueryFilter filter = items.createQueryFilter();
        QueryResult res = null;

        // Each matching row goes through updateRemoteStatus, so rows may be updated or removed
        // while the scan is still running.
        try {
            items.open();
            int propName = items.getColIndexOrThrow("item_path");
            filter.addValueFilter(propName, true, 7, "");

            res = items.query(filter);
            if (res != null) {
                while (res.hasMoreElements()) {
                    Tuple tuple = res.nextElement();
                    updateRemoteStatus(tuple, refreshablePlugin.getMetadataTable());
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG,"Error updating local deletes on " + refreshablePlugin.getTag(), e);
        } finally {
            // The result is closed before the table. Close failures are ignored so that both
            // closes are always attempted.
            try {
                if(res != null) res.close();
            } catch (Exception ex) {
                // Ignore
            }
            try {
                items.close();
            } catch (IOException e) {
                // Ignore
            }

        }
    }

    private MediaTypeContentResolver getMediaTypeContentResolver(String mediaType) {
        // Get the MediaTypePlugin for the item media type and return its MediaTypeContentResolver
        return MediaTypePluginManager.getMediaTypePlugin(mediaType).createMediaTypeContentResolver(controller, context);
    }

    /**
     * The resolver is chosen by the item's media_type column.
     */
    private MediaTypeContentResolver getMediaTypeContentResolver(Tuple item) {
        return getMediaTypeContentResolver(item.getStringField(item.getColIndexOrThrow("media_type")));
    }
}
