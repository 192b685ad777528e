package com.gallavio.client.controller;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.engine.RefreshMessage;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.util.Log;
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
                BusService.sendMessage(cancelled
                        ? new RefreshMessage(plugin, RefreshMessage.FAILED, true)
                        : new RefreshMessage(plugin, RefreshMessage.SUCCEEDED));
            }
        } finally {
            synchronized (this) {
                refreshInProgress = false;
            }
        }
    }

    /** The device's new items of a source with device items come in first (its first scan imports a few). */
    private void scanDeviceItems(RefreshablePlugin plugin) {
        if (!(plugin instanceof MediaSourcePlugin)) {
            return;
        }
        MediaScannerOptions options = new MediaScannerOptions();
        options.numberOfImportsOnFirstScan = ((MediaSourcePlugin) plugin).getNumberOfItemsToImportOnFirstScan();
        try {
            ((MediaSourcePlugin) plugin).getMediaScanner().scan(options).blockingAwait();
        } catch (RuntimeException e) {
            Log.error(TAG_LOG, "Scan of " + plugin.getTag() + " failed", e);
        }
    }

    public synchronized boolean isRefreshInProgress() {
        return refreshInProgress;
    }

    public void cancelRefresh() {
        cancelled = true;
    }
}
