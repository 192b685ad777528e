package com.gallavio.whatsapp.util

import android.net.Uri
import android.provider.MediaStore
import com.gallavio.android.widget.transfer.SingleDownloadFactory
import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.BandwidthSaverController
import com.gallavio.client.refreshable.RefreshablePlugin
import com.gallavio.client.source.metadata.MediaMetadataUtils
import com.gallavio.storage.Tuple
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.download.PendingDownloadFactory
import com.gallavio.util.FileAdapter
import com.gallavio.util.Log
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * Gets a backup file of the files plugin onto the device: a backup that is already local and
 * clean is used where it is, any other is downloaded at once through the app's download of one
 * item. The download is forced when the bandwidth saver asks first (the screen asked the user).
 */
class WhatsAppBackupDownloader(
    private val filesPlugin: RefreshablePlugin,
    private val singleDownloadFactory: SingleDownloadFactory,
    private val configuration: Configuration,
    private val bandwidthSaverController: BandwidthSaverController
) {

    companion object {
        private val TAG_LOG = WhatsAppBackupDownloader::class.java.simpleName
    }

    fun download(backupTuple: Tuple): Single<FileAdapter> {
        return Single.fromCallable { downloadSynchronously(backupTuple) }
    }

    /**
     * The backup is looked up by its file name among the items of the files plugin.
     */
    fun download(backupFileName: String): Single<FileAdapter> {
        return Single.fromCallable {
            val backupTuple = MediaMetadataUtils.findItemWithValue("name", backupFileName, filesPlugin.metadataTable)
                ?: throw IOException("The backup $backupFileName is not among the files")
            downloadSynchronously(backupTuple)
        }
    }

    private fun downloadSynchronously(backupTuple: Tuple): FileAdapter {
        if (!requiresDownload(backupTuple)) {
            return getLocalFile(backupTuple)
        }
        Log.info(TAG_LOG, { "Downloading the backup ${MediaMetadataUtils.getFilename(backupTuple)}" })
        val forced = configuration.bandwidthSaverStatus == 1 && bandwidthSaverController.isBandwidthSaverNeeded
        val pendingDownload = PendingDownloadFactory.createManualDownload(backupTuple, filesPlugin.id, forced, null)
        val result = singleDownloadFactory.create(pendingDownload)?.execute()
        if (result != TransferResult.SUCCESS && result != TransferResult.NOT_REQUIRED) {
            throw IOException("Download of the backup failed: $result")
        }
        val downloadedTuple = MediaMetadataUtils.retrieveItemTuple(backupTuple.key, filesPlugin.metadataTable)
            ?: throw IOException("The backup item is gone after its download")
        return getLocalFile(downloadedTuple)
    }

    private fun requiresDownload(backupTuple: Tuple): Boolean {
        val remoteDirty = backupTuple.getLongFieldOrDefault(backupTuple.getColIndexOrThrow("item_remote_dirty"), 0)
        return !MediaMetadataUtils.isLocalItem(backupTuple) || remoteDirty == 1L || !getLocalFile(backupTuple).exists()
    }

    private fun getLocalFile(backupTuple: Tuple): FileAdapter {
        val itemPath = backupTuple.getStringFieldOrNullIfUndefined(backupTuple.getColIndexOrThrow("item_path"))
        if (itemPath != null) {
            return FileAdapter(Uri.parse(itemPath).path ?: "")
        }
        // A download saved through the media store (the Download collection) has only its uri.
        val itemUri = backupTuple.getStringFieldOrNullIfUndefined(backupTuple.getColIndexOrThrow("item_uri"))
        val path = itemUri?.let { uri ->
            configuration.appContext.contentResolver.query(Uri.parse(uri), arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }
        return FileAdapter(path ?: "")
    }
}
