package com.gallavio.whatsapp.ui

/**
 * WhatsApp counts as available until the device has been looked at; the date of the chats
 * database is null until then or when there is none.
 */
data class WhatsAppViewState(
    val isWhatsAppAvailable: Boolean = true,
    val databaseLastModificationDate: Long? = null,
    val isBackupRunning: Boolean = false,
    val isBackupCompletedWithSuccess: Boolean = false,
    val isBackupCompletedWithError: Boolean = false,
    val backupException: Throwable? = null,
    val isRestoreRunning: Boolean = false,
    val isRestoreCompletedWithSuccess: Boolean = false,
    val isRestoreCompletedWithError: Boolean = false,
    val restoreException: Throwable? = null
)
