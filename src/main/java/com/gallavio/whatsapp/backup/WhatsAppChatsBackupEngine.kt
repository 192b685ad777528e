package com.gallavio.whatsapp.backup

import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.Single
import java.io.FileNotFoundException

/**
 * Zips the WhatsApp chats database, with the names of the media backups made with it, into the
 * chats backup file.
 */
class WhatsAppChatsBackupEngine(
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo,
    private val whatsAppZipHandler: WhatsAppZipHandler
) {

    fun backup(mediaBackupFiles: List<FileAdapter>): Single<FileAdapter> {
        return Single.fromCallable {
            if (!whatsAppFileSystemInfo.isWhatsAppAvailable()) {
                throw FileNotFoundException("No WhatsApp chats database on this device")
            }
            whatsAppZipHandler.zipChats(mediaBackupFiles.map { it.name })
        }
    }
}
