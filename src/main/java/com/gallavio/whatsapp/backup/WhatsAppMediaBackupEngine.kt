package com.gallavio.whatsapp.backup

import com.gallavio.util.FileAdapter
import com.gallavio.util.Log
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.util.WhatsAppZipHandler
import io.reactivex.Single

/**
 * Zips each WhatsApp media subfolder that holds files into its own media backup file. The names
 * depend only on the subfolder, so a new backup replaces the file of the one before.
 */
class WhatsAppMediaBackupEngine(
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo,
    private val whatsAppZipHandler: WhatsAppZipHandler
) {

    companion object {
        private val TAG_LOG = WhatsAppMediaBackupEngine::class.java.simpleName
        private const val MEDIA_BACKUP_PREFIX = "media_"
        private const val BACKUP_EXTENSION = ".wabk"

        @JvmStatic
        fun getMediaBackupFileName(mediaSubfolderName: String): String =
            MEDIA_BACKUP_PREFIX + mediaSubfolderName.replace(Regex("[^A-Za-z0-9._-]"), "_") + BACKUP_EXTENSION
    }

    fun backup(): Single<List<FileAdapter>> {
        return Single.fromCallable {
            val subfolders = whatsAppFileSystemInfo.mediaFolder
                .listFiles { file -> file.isDirectory && file.walkTopDown().any { it.isFile } }
                ?.sortedBy { it.name }
                ?: emptyList()
            subfolders.map {
                Log.info(TAG_LOG, { "Backing up the WhatsApp media folder ${it.name}" })
                whatsAppZipHandler.zipMedia(it, getMediaBackupFileName(it.name))
            }
        }
    }
}
