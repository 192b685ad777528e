package com.gallavio.whatsapp.util

import com.gallavio.util.FileAdapter
import com.gallavio.whatsapp.IWhatsAppFileSystemInfo
import com.gallavio.whatsapp.WhatsAppFileSystemInfo
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Checks a downloaded backup before it is extracted over the WhatsApp folder: every entry must
 * read back whole (the zip checks each entry's CRC), and the storage of the WhatsApp folder must
 * have room for the extracted files.
 */
class WhatsAppBackupVerifier(private val whatsAppFileSystemInfo: IWhatsAppFileSystemInfo) {

    /**
     * A chats backup must also hold at least one file of the chats database folder.
     */
    @Throws(IOException::class)
    fun verifyChatsBackup(backup: FileAdapter) {
        val entries = verify(backup)
        if (entries.none { it.startsWith(WhatsAppFileSystemInfo.DATABASES_FOLDER_NAME + "/") }) {
            throw IOException("The backup ${backup.name} holds no WhatsApp chats")
        }
    }

    @Throws(IOException::class)
    fun verifyMediaBackup(backup: FileAdapter) {
        verify(backup)
    }

    /**
     * Reads every entry and returns their names.
     */
    private fun verify(backup: FileAdapter): List<String> {
        if (!backup.exists()) {
            throw IOException("The backup ${backup.path} does not exist")
        }
        val names = mutableListOf<String>()
        var size = 0L
        val buffer = ByteArray(8192)
        ZipInputStream(backup.openInputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                names.add(entry.name)
                var read = zip.read(buffer)
                while (read >= 0) {
                    size += read
                    read = zip.read(buffer)
                }
                entry = zip.nextEntry
            }
        }
        if (names.isEmpty()) {
            throw IOException("The backup ${backup.name} is empty or not a backup")
        }
        val whatsAppFolder = whatsAppFileSystemInfo.whatsAppFolder
        val storage = generateSequence(whatsAppFolder) { it.parentFile }.first { it.exists() }
        if (storage.usableSpace < size) {
            throw IOException("Not enough space to restore ${backup.name}: $size bytes needed")
        }
        return names
    }
}
