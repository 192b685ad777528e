package com.gallavio.client.controller;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.android.source.media.MediaSourcePluginConfig;
import com.gallavio.android.source.media.gallery.GallerySourcePlugin;
import com.gallavio.client.engine.RefreshMessage;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;

import java.util.HashSet;
import java.util.Set;
import com.gallavio.util.bus.BusService;

/**
 * Runs the refresh of refreshable plugins, one plugin after the other, and tells the bus with a
 * RefreshMessage when each one starts and ends. Only one refresh runs at a time; a refresh asked
 * while another is running is skipped. cancelRefresh stops the running refresh before its next
 * plugin.
 */
public class RefreshTrigger {

    private static final String TAG_LOG = RefreshTrigger.class.getSimpleName();

    private final RefreshablePluginManager refreshablePluginManager;

    private boolean refreshInProgress = false;
    private volatile boolean cancelled = false;

    public RefreshTrigger(RefreshablePluginManager refreshablePluginManager) {
        this.refreshablePluginManager = refreshablePluginManager;
    }

    /**
     * Refreshes the plugins with the given ids, on the caller's thread.
     *
     * @param pluginIds the ids of the plugins to refresh
     * @param forced    true when the user asked for the refresh
     */
    public void refresh(int[] pluginIds, boolean forced) {
        synchronized (this) {
            if (refreshInProgress) {
                Log.info(TAG_LOG, "A refresh is already in progress, skipped");
                return;
            }
            refreshInProgress = true;
            cancelled = false;
        }
        try {
            for (int pluginId : pluginIds) {
                RefreshablePlugin plugin = refreshablePluginManager.getRefreshablePlugin(pluginId);
                if (plugin == null) {
                    Log.info(TAG_LOG, "No plugin with id " + pluginId);
                    continue;
                }
                if (cancelled) {
                    BusService.sendMessage(new RefreshMessage(plugin, RefreshMessage.FAILED, true));
                    continue;
                }
                Log.info(TAG_LOG, "Refreshing " + plugin.getTag() + ", forced: " + forced);
                BusService.sendMessage(new RefreshMessage(plugin, RefreshMessage.STARTED));
                scanDeviceItems(plugin);
                boolean serverItemsRead = importServerItems(plugin);
                BusService.sendMessage(cancelled
                        ? new RefreshMessage(plugin, RefreshMessage.FAILED, true)
                        : !serverItemsRead
                        ? new RefreshMessage(plugin, RefreshMessage.FAILED)
                        : new RefreshMessage(plugin, RefreshMessage.SUCCEEDED));
            }
        } finally {
            synchronized (this) {
                refreshInProgress = false;
            }
        }
    }

    /**
     * The new items of a source with device items come in first (its first scan imports a few); the gallery's only from
     * the DCIM and watched folders, the folders its selective upload chooses.
     */
    private void scanDeviceItems(RefreshablePlugin plugin) {
        if (!(plugin instanceof MediaSourcePlugin)) {
            return;
        }
        MediaScannerOptions options = new MediaScannerOptions();
        if (!((MediaSourcePluginConfig) plugin.getConfig()).isFirstScanDone()) {
            options.numberOfImportsOnFirstScan = ((MediaSourcePlugin) plugin).getNumberOfItemsToImportOnFirstScan();
        }
        options.scanAutoUploadBucketsOnly = plugin instanceof GallerySourcePlugin;
        try {
            ((MediaSourcePlugin) plugin).getMediaScanner().scan(options).blockingAwait();
        } catch (RuntimeException e) {
            Log.error(TAG_LOG, "Scan of " + plugin.getTag() + " failed", e);
        }
    }

    /**
     * The account's items of the plugin's media types that its table lacks (by guid) come in, page after page, with
     * their server url; the device's rows stay as they are. False when they could not be read.
     */
    private boolean importServerItems(RefreshablePlugin plugin) {
        SapiRemoteItemsRetriever retriever = plugin.getSapiRemoteItemsRetriever();
        if (retriever == null) {
            return true;
        }
        try {
            Table table = plugin.getMetadataTable();
            Set<String> known = new HashSet<>();
            QueryResult rows = table.query((QueryFilter) null);
            try {
                while (rows.hasMoreElements()) {
                    Tuple row = rows.nextElement();
                    known.add(row.getStringFieldOrNullIfUndefined(row.getColIndexOrThrow("guid")));
                }
            } finally {
                rows.close();
            }
            SapiRemoteItemsRetriever.MoreToken token = null;
            do {
                SapiRemoteItemsRetriever.RemoteItemsInfo page = retriever.getAllItems(token, null);
                JSONArray items = page.dataSet != null ? page.dataSet.items : null;
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    String guid = item.optString("id");
                    if (known.add(guid) && plugin.getSapiMediaTypes().contains(item.optString("mediatype"))) {
                        table.insert(serverItemRow(table, guid, item));
                    }
                }
                token = page.moreToken;
            } while (token != null && !cancelled);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Server items of " + plugin.getTag() + " not read", e);
            return false;
        }
        return true;
    }

    public static Tuple serverItemRow(Table table, String guid, JSONObject item) {
        Tuple row = table.createNewRow();
        row.setField(row.getColIndexOrThrow("guid"), guid);
        row.setField(row.getColIndexOrThrow("name"), item.optString("name"));
        row.setField(row.getColIndexOrThrow("media_type"), item.optString("mediatype"));
        row.setField(row.getColIndexOrThrow("size"), item.optLong("size"));
        row.setField(row.getColIndexOrThrow("creation_date"), item.optLong("creationdate"));
        row.setField(row.getColIndexOrThrow("modification_date"), item.optLong("modificationdate"));
        // its content is on the server (MediaMetadataUtils.isOnCloud)
        row.setField(row.getColIndexOrThrow("upload_content_status"), 2L);
        if (item.has("url")) {
            row.setField(row.getColIndexOrThrow("item_remote_url"), item.optString("url"));
        }
        if (item.has("etag")) {
            row.setField(row.getColIndexOrThrow("item_etag"), item.optString("etag"));
        }
        return row;
    }

    public synchronized boolean isRefreshInProgress() {
        return refreshInProgress;
    }

    public void cancelRefresh() {
        cancelled = true;
    }
}
