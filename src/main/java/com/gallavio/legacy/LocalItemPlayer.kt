/*
 * Opens a locally stored item in the previewer from its guid and media type. The media type picks
 * a plugin key, which fetches the plugin. The plugin's metadata table turns the guid into a local
 * id, and the id is wrapped in a single-item query result provider. Any exception along that path
 * is logged and shown as a localized message instead of reaching the caller. The Item overload
 * just defers to the ItemPlayer default.
 */
package com.gallavio.legacy

import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.Previewer
import com.gallavio.client.controller.PreviewerOption
import com.gallavio.client.controller.SingleItemQueryResultProvider
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.client.ui.Widget
import com.gallavio.media.model.Item
import com.gallavio.ui.common.ItemPlayer
import com.gallavio.util.Log

class LocalItemPlayer : ItemPlayer {

    override fun playItem(item: Item, previewerOption: PreviewerOption, fromFragment: Widget) {
        super.playItem(item, previewerOption, fromFragment)
    }

    /**
     * Lookup, guid conversion and previewer opening all run inside this try, so a failure in any
     * of them ends in handleError.
     */
    override fun playItem(itemGuid: String, mediaType: String, previewerOption: PreviewerOption, fromFragment: Widget) {
        try {
            tryPlayItem(mediaType, itemGuid, previewerOption, fromFragment)

        } catch (e: Exception) {
            handleError(e)
        }

    }

    private fun tryPlayItem(mediaType: String, itemGuid: String, previewerOption: PreviewerOption, fromFragment: Widget) {
        // The same integer key is used twice: first to fetch the plugin, then to build the query
        // result provider.
        val refreshablePlugin = retrieveRefreshablePluginPerMediaType(mediaType)

        val controller = Controller.getInstance()
        val refreshablePluginManager = controller.refreshablePluginManager
        val plugin: RefreshablePlugin = refreshablePluginManager.getRefreshablePlugin(refreshablePlugin)

        // The guid is resolved against the chosen plugin's table, so a wrong media type makes the
        // lookup use another plugin's table.
        val itemId: Long = MediaMetadataUtils.getLuidFromGuid(itemGuid, plugin.metadataTable)
        val queryResultProvider: SingleItemQueryResultProvider = SingleItemQueryResultProvider(itemId, refreshablePlugin)

        val previewer: Previewer = Previewer(plugin, Controller.getInstance())
        previewer.open(queryResultProvider, -1, fromFragment, previewerOption)
    }

    /**
     * Logs the exception, then shows the "cannot_display_local_item" text from the controller's
     * localization through its display manager.
     */
    private fun handleError(e: Exception) {
        Log.error(TAG_LOG) { "Error while displaying local item: $e" }
        val controller = Controller.getInstance()
        val localization = controller.localization
        val errorMessage: String = localization.getLanguage("cannot_display_local_item")
        val displayManager = controller.displayManager
        displayManager.showMessage(errorMessage)
    }

    // Pictures and videos share one plugin, audio has its own, anything else goes to documents
    private fun retrieveRefreshablePluginPerMediaType(mediaType: String): Int = when (mediaType) {
        "picture", "video" -> 2048
        "audio" -> 512
        else -> 256
    }

    companion object {
        val TAG_LOG: String = LocalItemPlayer::class.java.simpleName
    }
}
