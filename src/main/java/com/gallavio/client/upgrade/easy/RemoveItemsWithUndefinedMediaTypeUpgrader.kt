package com.gallavio.client.upgrade.easy

import com.gallavio.client.controller.Controller
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.storage.Table

class RemoveItemsWithUndefinedMediaTypeUpgrader(
        private val plugins: List<RefreshablePlugin> = Controller.getInstance().refreshablePluginManager.mediaRefreshablePlugins
) : EasyUpgrader {

    override fun upgrade(): Boolean {
        try {
            // The catch wraps the whole loop, so an exception from one plugin skips the plugins
            // after it.
            plugins.forEach { removeItemsWithUndefinedMediaType(it) }
        } catch (ignore: Exception) {
            // Errors are ignored, the upgrade is always reported as done
        }

        // Always true, even when a deletion failed.
        return true
    }

}

/**
 * Removes the items of the metadata and excluded_metadata tables for which the media_type is NULL (as String)
 */
private fun removeItemsWithUndefinedMediaType(plugin: RefreshablePlugin) {
    removeItemsWithUndefinedMediaType(plugin.metadataTable)
    removeItemsWithUndefinedMediaType(plugin.excludedMetadataTable)
}

private fun removeItemsWithUndefinedMediaType(table: Table) {
    table.open()
    try {
        val filter = table.createQueryFilter()
        // Matches rows whose media_type holds the text "NULL", not SQL NULL.
        filter.addValueFilter(table.getColIndexOrThrow("media_type"), false, 8, "NULL")
        table.deleteMatching(filter)
    } finally {
        table.close()
    }
}
