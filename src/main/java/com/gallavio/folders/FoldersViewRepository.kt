package com.gallavio.folders

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.Controller
import com.gallavio.client.controller.RefreshTrigger
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.folder.model.Folder
import com.gallavio.folder.sapi.FolderLink
import com.gallavio.folder.sapi.IFolderClient
import com.gallavio.sapi.utils.CursorListDecorator
import com.gallavio.sapi.utils.cursor
import com.gallavio.sapisync.sapi.JsonConstants
import com.gallavio.media.sapi.IMediaClient
import com.gallavio.sapi.SAPIException
import com.gallavio.sapisync.sapi.SapiHandler
import com.gallavio.sapisync.SapiResultError
import com.gallavio.sapisync.SapiSyncHandler
import com.gallavio.transfer.download.PendingDownloadFactory
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import com.gallavio.org.json.me.JSONArray
import com.gallavio.org.json.me.JSONObject

/**
 * The account's folder tree as the folder screens show it: folders and the items filed in them,
 * read from and changed on the server. Folder and item ids travel as strings, as the screens keep
 * them.
 */
class FoldersViewRepository(
    private val mediaClient: IMediaClient,
    private val folderClient: IFolderClient,
    private val configuration: Configuration
) {

    /** A row of a folder's listing: a subfolder or an item. */
    interface Entry

    class FolderEntry(name: String, folderId: String, isShared: Boolean) :
        FolderPathEntry(name, folderId, isShared), Entry

    class Item(
        val guid: String,
        val name: String?,
        val mediaType: String,
        val etag: String?
    ) : Entry

    fun getRootFolder(): Single<FolderEntry> =
        folderClient.getRootFolders().map { it.first().toEntry() }

    fun getFolder(folderId: String): Single<FolderEntry> =
        folderClient.getFolders(listOf(folderId.toLong())).map { it.first().toEntry() }

    fun getSubfolders(folderId: String): Single<List<FolderEntry>> =
        folderClient.listFolder(folderId.toLong()).map { folders -> folders.map { it.toEntry() } }

    /**
     * The subfolders first, then the items filed in the folder, every page of them.
     */
    fun getFolderItems(folderId: String): Single<List<Entry>> =
        getSubfolders(folderId).map { folders ->
            val items = mutableListOf<Entry>()
            var offset = 0L
            do {
                val page = mediaClient.getMediaItemsInFolder(folderId.toLong(), PAGE_SIZE, offset)
                val media = page.media ?: emptyList()
                media.mapTo(items) { Item(it.guid.toString(), it.name, it.mediatype.value, it.etag) }
                offset += media.size
            } while (page.hasMore() && media.isNotEmpty())
            folders + items
        }

    fun createFolder(folderName: String, parentFolderId: Long) = folderClient.createFolder(folderName, parentFolderId)

    fun renameFolder(folderId: Long, folderName: String) = folderClient.renameFolder(folderId, folderName)

    fun deleteFolder(folderId: Long) = folderClient.deleteFolder(folderId)

    fun deleteFolders(folderIds: List<Long>): Completable =
        if (folderIds.isEmpty()) Completable.complete() else folderClient.deleteFolders(folderIds).ignoreElement()

    /** Files the items in the folder, out of the one they were in. */
    fun moveFilesToFolder(fileIds: List<Long>, folderId: Long): Completable = folderClient.addToFolder(fileIds, folderId)

    fun removeFilesFromFolder(fileIds: List<Long>, folderId: Long): Completable =
        folderClient.removeFromFolder(fileIds, folderId)

    /** Deletes the items on the server (they go to the trash). */
    fun deleteFiles(fileGuids: Set<String>): Completable = Completable.fromAction {
        if (fileGuids.isEmpty()) return@fromAction
        val request = JSONObject().put(JsonConstants.JSON_OBJECT_DATA, JSONObject().put("ids", JSONArray().apply { fileGuids.forEach { put(it) } }))
        val answer = SapiHandler(configuration, configuration.credentialsProvider)
            .query("media", "delete", null, null, request, "POST")
        if (SapiResultError.hasError(answer)) {
            val error = answer.getJSONObject("error")
            throw SAPIException(error.optString("code"), error.optString("message"))
        }
    }

    /**
     * Queues the items' downloads to the device, as a source's "save to device" does (forced when the
     * bandwidth saver asked first); an item that no source's table holds yet comes in from the server first.
     */
    fun downloadFiles(fileGuids: Set<String>, bwsForced: Boolean): Completable = Completable.fromAction {
        val controller = Controller.getInstance()
        val plugins = controller.refreshablePluginManager.mediaRefreshablePlugins
        controller.pendingDownloadRepository.insertAll(fileGuids.map { guid ->
            val plugin = plugins.firstOrNull { MediaMetadataUtils.getItemFromGuid(guid, it.metadataTable) != null }
                ?: SapiSyncHandler(configuration).getItem(guid, null, null, null).item.let { item ->
                    plugins.first { it.sapiMediaTypes.contains(item.optString("mediatype")) }
                        .also { it.metadataTable.insert(RefreshTrigger.serverItemRow(it.metadataTable, guid, item)) }
                }
            PendingDownloadFactory.createManualDownload(
                MediaMetadataUtils.getItemFromGuid(guid, plugin.metadataTable), plugin.id, bwsForced, null)
        })
    }

    /** The folder's link, made when it has none. */
    fun getLink(folderId: String): Single<String> = folderClient.shareLink(folderId.toLong())

    fun deleteLink(folderId: String): Completable = folderClient.deleteLinks(listOf(folderId.toLong()))

    /** The folders that have a link, a page of links at a time; the list carries the next page's cursor. */
    fun getLinkedFolders(cursor: String? = null): Single<List<FolderEntry>> =
        folderClient.getLinks(cursor = cursor).flatMap { links ->
            val folders = if (links.isEmpty()) Single.just(emptyList()) else folderClient.getFolders(links.map { it.folderid })
            folders.map<List<FolderEntry>> { CursorListDecorator(it.map { folder -> folder.toEntry() }, links.cursor()) }
        }

    /** The folder's link, with its password flag and expiry; empty when it has none. */
    fun retrieveFolderWithLink(folderId: String): Single<List<FolderLink>> = folderClient.getLinks(listOf(folderId.toLong()))

    fun setPassword(folderId: String, password: String): Single<String> =
        folderClient.shareLinkWithPermissions(folderId.toLong(), password = password)

    fun setExpirationInMinutes(folderId: String, expiresInMinutes: Long): Single<String> =
        folderClient.shareLinkWithPermissions(folderId.toLong(), expiresInMinutes = expiresInMinutes)

    fun setMSOfficeCollaboration(folderId: String, enabled: Boolean): Single<String> =
        folderClient.shareLinkWithPermissions(folderId.toLong(), allowChanges = enabled)

    /** The items of the folder and of all the folders under it whose name holds the query, ignoring case. */
    fun searchRecursiveFolderItems(query: String, folderId: String): Single<List<Item>> =
        getFolderItems(folderId).flatMap { entries ->
            val found = entries.filterIsInstance<Item>().filter { it.name?.contains(query, ignoreCase = true) == true }
            Observable.fromIterable(entries.filterIsInstance<FolderEntry>())
                .concatMapSingle { searchRecursiveFolderItems(query, it.folderId) }
                .reduce(found) { all, more -> all + more }
        }

    private fun Folder.toEntry() = FolderEntry(name, id.toString(), shared)

    companion object {
        private const val PAGE_SIZE = 100L
    }
}
