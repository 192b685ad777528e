/*
 * Passes content resolver calls on to the enabled and working source plugins of the controller's
 * plugin manager, and gives the MediaStore collections of pictures and videos as arrays. A remote
 * status update goes to one plugin only, the first whose metadata table is the item's table. Local
 * deletes are run by every plugin that has its own resolver.
 */
package com.gallavio.android.source.media;

import android.net.Uri;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.ContentResolver;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import java.util.Enumeration;

/**
 * The application's content resolver: it hands each item to the content resolver of the source
 * plugin that owns its table, and knows the MediaStore collections of pictures and videos.
 */
public class AndroidMediaContentResolver implements ContentResolver {

    public static Uri[] getPicturesUris() {
        return new Uri[]{MediaStore.Images.Media.EXTERNAL_CONTENT_URI};
    }

    public static Uri[] getVideosUris() {
        return new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
    }

    @Override
    public void updateRemoteStatus(Tuple item, Table table) {
        for (Enumeration<SourcePlugin> e = getSources(); e.hasMoreElements(); ) {
            RefreshablePlugin plugin = e.nextElement();
            ContentResolver resolver = plugin.getContentResolver();
            // Tables are compared by identity. The loop stops once a plugin takes the item, and
            // when no plugin matches nothing happens.
            if (resolver != null && plugin.getMetadataTable() == table) {
                resolver.updateRemoteStatus(item, table);
                return;
            }
        }
    }

    @Override
    public void updateLocalDeletes() {
        for (Enumeration<SourcePlugin> e = getSources(); e.hasMoreElements(); ) {
            ContentResolver resolver = e.nextElement().getContentResolver();
            if (resolver != null) {
                resolver.updateLocalDeletes();
            }
        }
    }

    /**
     * The sources are fetched again on each call, so a plugin that is no longer enabled and
     * working is skipped.
     */
    private Enumeration<SourcePlugin> getSources() {
        return Controller.getInstance().getRefreshablePluginManager().getEnabledAndWorkingSources();
    }
}
