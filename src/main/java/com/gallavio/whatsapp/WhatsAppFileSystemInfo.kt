/*
 * Finds the WhatsApp folders on the device and the paths of the app's own backup files, using the
 * primary storage, the card reported by FileSystemInfo and the app context. Every property is
 * worked out again on each read, so a folder that appears or vanishes between calls changes the
 * result.
 */
package com.gallavio.whatsapp

import android.os.Environment
import com.gallavio.client.configuration.Configuration
import com.gallavio.platform.FileSystemInfo
import java.io.File

/**
 * WhatsApp keeps its folder under Android/media/com.whatsapp on the primary storage (Android 11
 * and later), or at the root of the primary storage or of the removable card (older versions).
 */
class WhatsAppFileSystemInfo(
    private val fileSystemInfo: FileSystemInfo,
    private val configuration: Configuration
) : IWhatsAppFileSystemInfo {

    companion object {
        const val WHATSAPP_FOLDER_NAME = "WhatsApp"
        const val DATABASES_FOLDER_NAME = "Databases"
        const val MEDIA_FOLDER_NAME = "Media"
        const val CHATS_BACKUP_FILE_NAME = "chats.wabk"
        private const val BACKUP_FOLDER_NAME = "WhatsApp"
    }

    /**
     * Candidates are checked in list order, so the Android/media place wins over the storage root
     * and the card; when none is a directory, the first candidate is returned.
     */
    override val whatsAppFolder: File
        get() = candidateFolders().firstOrNull { it.isDirectory } ?: candidateFolders().first()

    override val databasesFolder: File
        get() = File(whatsAppFolder, DATABASES_FOLDER_NAME)

    override val mediaFolder: File
        get() = File(whatsAppFolder, MEDIA_FOLDER_NAME)

    override val backupFolder: File
        get() {
            val context = configuration.appContext
            // getExternalFilesDir returns null when shared storage is not available, and the
            // internal files folder is used instead.
            return File(context.getExternalFilesDir(null) ?: context.filesDir, BACKUP_FOLDER_NAME)
        }

    override val omhTextBackupPath: String
        get() = File(backupFolder, CHATS_BACKUP_FILE_NAME).path

    override fun isWhatsAppAvailable(): Boolean =
        databasesFolder.listFiles { file -> file.isFile }?.isNotEmpty() ?: false

    override fun getDatabaseLastModificationDate(): Long? =
        databasesFolder.listFiles { file -> file.isFile }?.maxOfOrNull { it.lastModified() }

    override fun getMediaBackupPath(fileName: String): String = File(backupFolder, fileName).path

    /**
     * The card candidate is added only when FileSystemInfo reports a card, so the list has two or
     * three entries and first() in whatsAppFolder cannot fail.
     */
    private fun candidateFolders(): List<File> {
        val primary = Environment.getExternalStorageDirectory()
        val folders = mutableListOf(
            File(primary, "Android/media/com.whatsapp/$WHATSAPP_FOLDER_NAME"),
            File(primary, WHATSAPP_FOLDER_NAME)
        )
        if (fileSystemInfo.isSDCardAvailable()) {
            folders.add(File(fileSystemInfo.getSDCardRoot(), WHATSAPP_FOLDER_NAME))
        }
        return folders
    }
}
