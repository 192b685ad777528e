package com.gallavio.whatsapp.backup

import com.gallavio.util.Log
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import com.gallavio.whatsapp.util.WhatsAppBackupUploader
import com.gallavio.whatsapp.util.WhatsAppImportHandler
import com.gallavio.whatsapp.util.WhatsAppOldBackupHandler
import io.reactivex.Completable
import io.reactivex.Single
import java.io.FileNotFoundException

/**
 * A backup: the media backups of the previous backup are listed first (the new chats backup
 * replaces the file that names them), then media and chats are zipped, imported into the files
 * plugin, the previous media backups no longer named are deleted, and the backups are queued for
 * upload.
 */
class WhatsAppBackupEngine(
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo,
    private val chatsBackupEngine: WhatsAppChatsBackupEngine,
    private val mediaBackupEngine: WhatsAppMediaBackupEngine,
    private val importHandler: WhatsAppImportHandler,
    private val backupUploader: WhatsAppBackupUploader,
    private val oldBackupHandler: WhatsAppOldBackupHandler
) : IWhatsAppBackupEngine {

    companion object {
        private val TAG_LOG = WhatsAppBackupEngine::class.java.simpleName
    }

    override fun backup(): Completable {
        return Single.fromCallable {
            if (!whatsAppFileSystemInfo.isWhatsAppAvailable()) {
                throw FileNotFoundException("No WhatsApp chats database on this device")
            }
            true
        }.flatMap {
            // A previous backup that cannot be read leaves its media backups in place.
            oldBackupHandler.getOldMediaBackupsList()
                .onErrorReturn {
                    Log.error(TAG_LOG, { "Cannot read the previous WhatsApp backup" }, it)
                    WhatsAppMediaRestoreInfo.noMediaToRestore()
                }
        }.flatMap { oldBackups ->
            mediaBackupEngine.backup()
                .flatMap { mediaBackups ->
                    chatsBackupEngine.backup(mediaBackups)
                        .flatMap { chatsBackup -> importHandler.importIntoDigitalLife(chatsBackup, mediaBackups) }
                }
                .map { newBackups -> oldBackupHandler.deleteOldBackupsIfNeeded(newBackups, oldBackups) }
        }.flatMapCompletable { backupUploader.upload(it) }
    }
}
