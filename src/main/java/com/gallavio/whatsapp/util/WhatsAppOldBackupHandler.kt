/*
 * Finds a previously imported WhatsApp chats backup among the files plugin's items and reads its
 * media restore info through the zip handler. After a new import, it deletes the items of older
 * media backups whose file names are not among the newly imported ones. getOldMediaBackupsList
 * supplies the restore info that deleteOldBackupsIfNeeded later receives along with the new
 * tuples. Lookups go by file name in the metadata table, not by full path.
 */
package com.gallavio.whatsapp.util

import android.net.Uri
import com.gallavio.client.controller.DeleteItemsHandler
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Tuple
import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import java.util.Vector

class WhatsAppOldBackupHandler(
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo,
    internal val whatsAppZipHandler: WhatsAppZipHandler,
    internal val whatsAppBackupDownloader: WhatsAppBackupDownloader,
    private val refreshablePluginManager: RefreshablePluginManager,
    private val deleteItemsHandler: DeleteItemsHandler
) {
    /**
     * The table is queried twice, once to test whether the backup exists and again to fetch it.
     * The !! below relies on the second lookup still finding the item.
     */
    fun getOldMediaBackupsList(): Single<WhatsAppMediaRestoreInfo> {
        return Single.fromCallable {
            doesOldChatsBackupExists()
        }.map { oldChatsBackupExists -> oldChatsBackupExists }
         .flatMap { oldChatsBackupExists ->
             if (!oldChatsBackupExists) {
                 // When no old chats backup exists, the result is the noMediaToRestore value,
                 // which deleteOldBackupsIfNeeded checks to skip deletion.
                 Single.just(WhatsAppMediaRestoreInfo.noMediaToRestore())
             } else {
                 getOldChatsBackupTuple()
                     .map { getBackupFileFromTuple(it!!) }
                     .flatMap { whatsAppZipHandler.getMediaRestoreInfo(it) }
             }
         }
    }

    /**
     * Always returns newBackupsTuple unchanged; any deletion happens only as a side effect.
     */
    fun deleteOldBackupsIfNeeded(
        newBackupsTuple: List<Tuple>,
        oldBackups: WhatsAppMediaRestoreInfo
    ): List<Tuple> {
        if(oldBackups == WhatsAppMediaRestoreInfo.noMediaToRestore()) return newBackupsTuple

        val newBackupFileNames = newBackupsTuple.map {
            MediaMetadataUtils.getFilename(it)
        }

        // With old names [a.zip, b.zip] and new names [b.zip], only a.zip is looked up, and its
        // item key is collected for deletion. Names with no matching item are dropped.
        val deletedItems =
            oldBackups.fileNames.mapNotNull {
                if(newBackupFileNames.contains(it)) return@mapNotNull null
                val whatsAppRefreshablePlugin =
                    refreshablePluginManager.getRefreshablePlugin(RefreshablePluginManager.FILES_ID)
                MediaMetadataUtils.findItemWithValue(
                    "name",
                    it,
                    whatsAppRefreshablePlugin.getMetadataTable()
                )?.let { item -> item.key as Long }
            }.toCollection(Vector<Long>())
        // Skips the delete call entirely when there is nothing to remove.
        if(deletedItems.isNotEmpty())
            deleteItemsHandler.deleteItemsSynchronously(deletedItems)
        return newBackupsTuple
    }

    internal fun getOldChatsBackupTuple(): Single<Tuple?> {
        return Single.fromCallable {
            internalGetOldChatsBackupTuple()
        }
    }

    internal fun getBackupFileFromTuple(backupTuple: Tuple): FileAdapter {
        val metadataPath = backupTuple.getStringField(backupTuple.getColIndexOrThrow("item_path"))
        val metadataPathUri = Uri.parse(metadataPath)
        val metadataPathFilePath = metadataPathUri.path
        return FileAdapter(metadataPathFilePath)
    }

    private fun doesOldChatsBackupExists(): Boolean =
        internalGetOldChatsBackupTuple() != null

    /**
     * Only the last path segment of omhTextBackupPath is used, so a same-named file in any folder
     * counts as the old backup.
     */
    private fun internalGetOldChatsBackupTuple(): Tuple? {
        val fileName = FileAdapter(whatsAppFileSystemInfo.omhTextBackupPath).name
        val whatsAppRefreshablePlugin =
            refreshablePluginManager.getRefreshablePlugin(RefreshablePluginManager.FILES_ID)
        return MediaMetadataUtils
            .findDuplicateFile(
                fileName,
                whatsAppRefreshablePlugin.getMetadataTable()
            )
    }
}
