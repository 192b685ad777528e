/*
 * Registers WhatsApp backup files in the files source plugin's metadata table and returns one
 * metadata Tuple per file. The public entry point handles the chats backup first and then each
 * media backup in the order given. For each file, a twin is looked up by duplicate detection. A
 * twin is updated in place; otherwise the file goes through a LocalOperationsHandler import and
 * its new item is read back from the same table.
 */
package com.gallavio.whatsapp.util

import com.gallavio.android.ContentResolverHelper
import com.gallavio.client.refreshable.RefreshablePluginManager
import com.gallavio.client.source.SourcePlugin
import com.gallavio.client.source.local.LocalItemMetadataFiller
import com.gallavio.client.source.local.LocalOperationsHandler
import com.gallavio.client.source.local.SourceDigitalLifeConstraint
import com.gallavio.client.source.local.SourceExcludedItemsConstraint
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Tuple
import com.gallavio.util.FileAdapter
import com.gallavio.util.Log
import io.reactivex.Single
import java.io.File

class WhatsAppImportHandler(
    private var refreshablePluginManager: RefreshablePluginManager,
    private val contentResolverHelper: ContentResolverHelper
) {

    companion object {
        /**
         * Log tag shared by every message this class writes.
         */
        private val TAG_LOG = WhatsAppImportHandler::class.java.simpleName
    }

    fun importIntoDigitalLife(
        chatsBackupFile: FileAdapter?,
        mediaBackupFiles: List<FileAdapter>
    ): Single<List<Tuple>> {
        // Nothing runs until subscription; any exception thrown here, including one for a single
        // file, ends the Single with an error and no partial list is emitted.
        return Single.fromCallable {
            // A null chats backup fails the whole call, so none of the media backups are imported
            // either.
            chatsBackupFile?.let {
                mutableListOf<Tuple>().apply {
                    add(importIntoDigitalLife(it))
                    mediaBackupFiles.forEach { add(importIntoDigitalLife(it)) }
                }
            } ?: throw Exception("Cannot import into Digital Life the WhatsApp Chats Backup because it is null")
        }
    }

    /**
     * Returns the stored item for one file, whether it was an existing twin that got refreshed or
     * a newly imported entry.
     */
    private fun importIntoDigitalLife(fileToImport: FileAdapter): Tuple {
        Log.info(TAG_LOG, { "Importing media backup ${fileToImport.name} into Digital Life" })
        val fileSourcePlugin = refreshablePluginManager.getSourcePlugin(RefreshablePluginManager.FILES_ID)
        return MediaMetadataUtils.findDuplicateFile(fileToImport, fileSourcePlugin.metadataTable)
            ?.let {
                Log.info(TAG_LOG, { "The backup is already in Digital Life, updating the item: $it" })
                updateItem(File(fileToImport.path), it, fileSourcePlugin)
            }
            ?: run {
                Log.info(TAG_LOG, { "New file to be imported into Digital Life." })
                importNewFile(File(fileToImport.path), fileSourcePlugin)
            }
    }

    /**
     * The handler's return status is not the result: the item is always fetched again from the
     * metadata table, so a file that the constraints kept out of the table ends in an exception.
     */
    private fun importNewFile(file: File, fileSourcePlugin: SourcePlugin): Tuple {
        val localOperationsHandler =
            LocalOperationsHandler(
                fileSourcePlugin.mediaMetadata, fileSourcePlugin as? LocalItemMetadataFiller?,
                fileSourcePlugin.sourceLocalTwinDetectionPolicy,
                fileSourcePlugin.sourceLocalUpdateDetectionPolicy,
                SourceDigitalLifeConstraint(fileSourcePlugin, false, contentResolverHelper)
                    .setIntentionalOperation(true),
                SourceExcludedItemsConstraint(fileSourcePlugin, contentResolverHelper)
            )
        // The null second argument is passed the same way to both handler calls in this method.
        val localStatus: Int = localOperationsHandler.handleImportOperation(file, null)

        // Fall back to add-or-update when the import reports status -4
        if (localStatus == -4) {
            localOperationsHandler.handleAddOrUpdateOperation(file, null)
        }
        return getItemFromFile(file, fileSourcePlugin)
            ?: throw Exception("Cannot find the local item for file: ${file.name}")
    }

    /**
     * Reuses the twin's row instead of creating a new item; getColIndexOrThrow fails if any of
     * these columns is absent from the table.
     */
    private fun updateItem(file: File, twinItem: Tuple, fileSourcePlugin: SourcePlugin): Tuple {
        val metadataTable = fileSourcePlugin.metadataTable

        // The twin is flagged as changed locally but not remotely, with both the row and its
        // content marked dirty.
        twinItem.setField(
            metadataTable.getColIndexOrThrow("item_remote_dirty"),
            0L
        )

        twinItem.setField(
            metadataTable.getColIndexOrThrow("dirty"),
            1L
        )

        twinItem.setField(
            metadataTable.getColIndexOrThrow("dirty_content"),
            1L
        )

        // Uses the current wall-clock time in milliseconds, not the file's own timestamp.
        twinItem.setField(
            metadataTable.getColIndexOrThrow("modification_date"),
            System.currentTimeMillis()
        )

        twinItem.setField(
            metadataTable.getColIndexOrThrow("item_path"),
            "file://${file.path}"
        )

        // For that same path the stored folder name is "Backups", the name of the immediate parent
        // directory only.
        twinItem.setField(
            metadataTable.getColIndexOrThrow("native_folder_name"),
            file.parentFile.name
        )

        // The field changes above are only written to storage by this call.
        MediaMetadataUtils.updateItem(twinItem, metadataTable)
        return twinItem
    }

    /**
     * Returns null when no item in the table matches the file, which importNewFile turns into an
     * exception.
     */
    private fun getItemFromFile(file: File, fileSourcePlugin: SourcePlugin): Tuple? {
        val metadataTable = fileSourcePlugin.metadataTable
        return MediaMetadataUtils.findItemForLocalFile(file, metadataTable)
    }
}
