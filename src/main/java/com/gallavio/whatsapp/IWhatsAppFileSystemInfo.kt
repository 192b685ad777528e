package com.gallavio.whatsapp

import java.io.File

/**
 * Where WhatsApp keeps its chats database and media on this device, and where the backup files of
 * the app are written.
 */
interface IWhatsAppFileSystemInfo {

    /**
     * The WhatsApp folder: the first of its known places that exists, else the place a restore
     * creates it in.
     */
    val whatsAppFolder: File

    /** The folder of the chats database files (msgstore…). */
    val databasesFolder: File

    /** The folder of the media subfolders (WhatsApp Images, WhatsApp Video …). */
    val mediaFolder: File

    /** The folder the backup files are written in. */
    val backupFolder: File

    /** The path of the chats backup file (chats.wabk). */
    val omhTextBackupPath: String

    /** True when the chats database folder holds at least one file. */
    fun isWhatsAppAvailable(): Boolean

    /** The last modification date of the newest chats database file, or null when there is none. */
    fun getDatabaseLastModificationDate(): Long?

    /** The path of the media backup file named fileName. */
    fun getMediaBackupPath(fileName: String): String
}
