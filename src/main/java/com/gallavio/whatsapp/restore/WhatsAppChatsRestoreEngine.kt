package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.util.WhatsAppBackupDownloader
import com.gallavio.whatsapp.util.WhatsAppBackupVerifier
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.Single

/**
 * Gets the chats backup onto the device, checks it, extracts the chats database into the WhatsApp
 * folder and gives the media backups made with it.
 */
class WhatsAppChatsRestoreEngine(
    private val backupDownloader: WhatsAppBackupDownloader,
    private val backupVerifier: WhatsAppBackupVerifier,
    private val zipHandler: WhatsAppZipHandler,
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo
) {

    fun restore(chatsBackup: Tuple): Single<WhatsAppMediaRestoreInfo> {
        return backupDownloader.download(chatsBackup)
            .flatMap { backupFile ->
                backupVerifier.verifyChatsBackup(backupFile)
                zipHandler.getMediaRestoreInfo(backupFile)
                    .doOnSuccess {
                        whatsAppFileSystemInfo.databasesFolder.mkdirs()
                        zipHandler.unzip(backupFile)
                    }
            }
    }
}
