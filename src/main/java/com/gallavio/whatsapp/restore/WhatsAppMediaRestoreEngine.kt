/*
 * Restores the media backups that a chats backup names, one after another: each is downloaded,
 * checked and unzipped before the next download starts.
 */
package com.gallavio.whatsapp.restore

import com.gallavio.util.Log
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Gets each media backup onto the device in turn, checks it and extracts it into the WhatsApp
 * media folder. The first one that fails stops the restore.
 */
class WhatsAppMediaRestoreEngine(
    private val backupDownloader: WhatsAppBackupDownloader,
    private val backupVerifier: WhatsAppBackupVerifier,
    private val zipHandler: WhatsAppZipHandler,
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo
) {

    companion object {
        private val TAG_LOG = WhatsAppMediaRestoreEngine::class.java.simpleName
    }

    fun restore(mediaRestoreInfo: WhatsAppMediaRestoreInfo): Completable {
        // concatMapCompletable subscribes to the next file only after the previous one completes,
        // so downloads never overlap and an error ends the restore without trying later files; an
        // empty name list completes at once.
        return Observable.fromIterable(mediaRestoreInfo.fileNames)
            .concatMapCompletable { fileName ->
                backupDownloader.download(fileName)
                    .flatMapCompletable { backupFile ->
                        Completable.fromAction {
                            Log.info(TAG_LOG, { "Restoring the WhatsApp media backup $fileName" })
                            backupVerifier.verifyMediaBackup(backupFile)
                            // Makes the media folder on a device where WhatsApp has never created
                            // it; mkdirs does nothing when the folder already exists.
                            whatsAppFileSystemInfo.mediaFolder.mkdirs()
                            zipHandler.unzip(backupFile)
                        }
                    }
            }
    }
}
