package com.gallavio.domain.service;

import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

/**
 * Facts about the gallery (pictures and videos) source's items.
 */
public class GalleryItemUtil {

    private static final String TAG_LOG = GalleryItemUtil.class.getSimpleName();

    private final RefreshablePluginManager refreshablePluginManager;

    public GalleryItemUtil(RefreshablePluginManager refreshablePluginManager) {
        this.refreshablePluginManager = refreshablePluginManager;
    }

    /**
     * How many gallery items are in the cloud (have a guid and an uploaded content status);
     * 0 when the gallery source is not set up or its table cannot be read.
     */
    public int getRemoteItemsCount() {
        SourcePlugin gallery = refreshablePluginManager.getSourcePlugin(RefreshablePluginManager.GALLERY_ID);
        if (gallery == null) {
            return 0;
        }
        Table table = gallery.getMetadataTable();
        QueryResult result = null;
        int count = 0;
        try {
            table.open();
            result = table.query();
            while (result.hasMoreElements()) {
                if (MediaMetadataUtils.isRemoteItem(result.nextElement())) {
                    count++;
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot count the remote gallery items", e);
            return 0;
        } finally {
            if (result != null) {
                result.close();
            }
            try {
                table.close();
            } catch (Exception e) {
                // ignore
            }
        }
        return count;
    }
}
