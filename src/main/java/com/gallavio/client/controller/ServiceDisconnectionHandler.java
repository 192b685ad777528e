/*
 * Reacts to a saved service by deleting that service's rows from media plugins' metadata tables.
 * serviceSaved compares the old and new service and, when a trigger fires, calls onDisconnect for
 * each media plugin that has a table. onDisconnect deletes rows whose origin column matches the
 * service name.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.services.SaveExternalServiceListener;
import com.gallavio.client.services.Service;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Enumeration;

/**
 * This listener is invoked when a service is saved.
 * If the imported sources of the service have just been enabled or its last import date
 * has changed, the items originated from that service are removed from the metadata
 * tables of the media plugins.
 */
public class ServiceDisconnectionHandler implements SaveExternalServiceListener {

    private static final String TAG_LOG = "ServiceDisconnectionHandler";

    private final RefreshablePluginManager refreshablePluginManager;

    public ServiceDisconnectionHandler(RefreshablePluginManager refreshablePluginManager) {
        this.refreshablePluginManager = refreshablePluginManager;
    }

    /**
     * Opens the table, deletes the rows that match the origin filter, and closes the table in
     * finally. Returns false if opening or deleting throws, otherwise true. Errors on close are
     * ignored.
     */
    private boolean onDisconnect(RefreshablePlugin mediaRefreshablePlugin, String serviceName) {
        Log.trace(TAG_LOG, "onDisconnect called");
        Table table = mediaRefreshablePlugin.getMetadataTable();

        boolean ret = true;

        QueryFilter filter = new QueryFilter();
        filter.addValueFilter(table.getColIndexOrThrow("origin"), true,
                0, serviceName);

        try {
            table.open();
            table.deleteMatching(filter);
        } catch (Exception e) {
            ret = false;
        } finally {
            try {
                table.close();
            } catch (IOException e) {
                // We cannot do anything
            }
        }
        return ret;
    }

    @Override
    public void serviceSaved(Service oldService, Service newService) {

        // If either version is null, nothing is compared or deleted.
        if (newService == null || oldService == null) {
            return;
        }

        boolean dataSourcesEnabled = newService.getImportedSources() != null && !newService .getImportedSources().isEmpty();
        boolean hasDataSourcesJustBeenEnabled = dataSourcesEnabled
                && (oldService.getImportedSources()==null ||
                oldService.getImportedSources().isEmpty());

        // The date counts only when it is positive and different from before. For example, old 0
        // and new 1000 triggers a purge, while a new date of 0 never does.
        boolean updateDate = newService.getLastImportDate() > 0
                && newService.getLastImportDate() != oldService.getLastImportDate();

        if (hasDataSourcesJustBeenEnabled || updateDate) {
            Enumeration<RefreshablePlugin> plugins = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugins();
            while (plugins.hasMoreElements()) {
                RefreshablePlugin plugin = plugins.nextElement();
                // Only media plugins with a metadata table are purged. Plugins come from the
                // controller singleton's manager.
                if (plugin.isMedia() && plugin.getMetadataTable() != null) {
                    onDisconnect(plugin, newService.getServiceName());
                }
            }
        }
    }

}
