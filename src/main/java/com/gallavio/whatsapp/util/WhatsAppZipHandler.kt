package com.gallavio.whatsapp.util

import com.gallavio.json.JsonParser
import com.gallavio.util.FileAdapter
import com.gallavio.util.Log
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.restore.WhatsAppMediaRestoreInfo
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Writes and reads the backup files. A backup is a zip whose entries are paths relative to the
 * WhatsApp folder ("Databases/msgstore.db.crypt14", "Media/WhatsApp Images/IMG-….jpg"), so a
 * restore extracts it into the WhatsApp folder. The chats backup also holds, as the JSON entry
 * [MEDIA_RESTORE_INFO_ENTRY], the names of the media backup files made with it.
 */
class WhatsAppZipHandler(
    private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo,
    private val jsonParser: JsonParser
) {

    companion object {
        private val TAG_LOG = WhatsAppZipHandler::class.java.simpleName
        const val MEDIA_RESTORE_INFO_ENTRY = "media_restore_info.json"
    }

    /**
     * Zips the chats database folder, with the names of the media backup files, into the chats
     * backup file.
     */
    fun zipChats(mediaBackupFileNames: List<String>): FileAdapter {
        val target = File(whatsAppFileSystemInfo.omhTextBackupPath)
        val mediaRestoreInfo = jsonParser.toJson(WhatsAppMediaRestoreInfo(mediaBackupFileNames)) ?: ""
        writeZip(target, whatsAppFileSystemInfo.databasesFolder) { zip ->
            zip.putNextEntry(ZipEntry(MEDIA_RESTORE_INFO_ENTRY))
            zip.write(mediaRestoreInfo.toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
        return FileAdapter(target.path)
    }

    /**
     * Zips one media subfolder (e.g. "WhatsApp Images") into the media backup file named
     * backupFileName.
     */
    fun zipMedia(mediaSubfolder: File, backupFileName: String): FileAdapter {
        val target = File(whatsAppFileSystemInfo.getMediaBackupPath(backupFileName))
        writeZip(target, mediaSubfolder) {}
        return FileAdapter(target.path)
    }

    /**
     * The media backup names stored in a chats backup; none when the entry is missing.
     */
    fun getMediaRestoreInfo(chatsBackup: FileAdapter): Single<WhatsAppMediaRestoreInfo> {
        return Single.fromCallable {
            ZipFile(chatsBackup.path).use { zip ->
                zip.getEntry(MEDIA_RESTORE_INFO_ENTRY)
                    ?.let { entry -> zip.getInputStream(entry).reader(Charsets.UTF_8).use { it.readText() } }
                    ?.let { jsonParser.fromJson(it, WhatsAppMediaRestoreInfo::class.java) }
                    ?.takeIf { it.fileNames != null }
                    ?: WhatsAppMediaRestoreInfo.noMediaToRestore()
            }
        }
    }

    /**
     * Extracts a backup into the WhatsApp folder, replacing the files it holds. The media restore
     * info entry is not extracted.
     */
    fun unzip(backup: FileAdapter) {
        val whatsAppFolder = whatsAppFileSystemInfo.whatsAppFolder
        val rootPath = whatsAppFolder.canonicalPath + File.separator
        Log.info(TAG_LOG, { "Extracting ${backup.name} into ${whatsAppFolder.path}" })
        ZipInputStream(backup.openInputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                if (entry.name != MEDIA_RESTORE_INFO_ENTRY) {
                    val file = File(whatsAppFolder, entry.name)
                    if (!file.canonicalPath.startsWith(rootPath)) {
                        throw IOException("Entry outside of the WhatsApp folder: ${entry.name}")
                    }
                    if (entry.isDirectory) {
                        file.mkdirs()
                    } else {
                        file.parentFile?.mkdirs()
                        file.outputStream().use { zip.copyTo(it) }
                        if (entry.time > 0) file.setLastModified(entry.time)
                    }
                }
                entry = zip.nextEntry
            }
        }
    }

    /**
     * Writes the files under folder, named by their path relative to the WhatsApp folder, into a
     * temporary file that then replaces target, so a failed backup leaves the previous one whole.
     */
    private fun writeZip(target: File, folder: File, extraEntries: (ZipOutputStream) -> Unit) {
        if (!folder.isDirectory) {
            throw IOException("Folder not found: ${folder.path}")
        }
        target.parentFile?.mkdirs()
        val temp = File(target.path + ".tmp")
        val whatsAppFolder = whatsAppFileSystemInfo.whatsAppFolder
        ZipOutputStream(temp.outputStream().buffered()).use { zip ->
            folder.walkTopDown().filter { it.isFile }.forEach { file ->
                val entry = ZipEntry(file.relativeTo(whatsAppFolder).invariantSeparatorsPath)
                entry.time = file.lastModified()
                zip.putNextEntry(entry)
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
            extraEntries(zip)
        }
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            temp.delete()
            throw IOException("Cannot write the backup file ${target.path}")
        }
        Log.info(TAG_LOG, { "Backup file written: ${target.path}" })
    }
}
