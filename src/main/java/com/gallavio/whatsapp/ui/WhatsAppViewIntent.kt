/*
 * Requests from the WhatsApp screen: read the database date, back up, or restore one chats backup.
 */
package com.gallavio.whatsapp.ui

import com.gallavio.storage.Tuple

sealed class WhatsAppViewIntent {
    object GetWhatsAppDatabaseLastModificationDate : WhatsAppViewIntent()
    object BackupIntent : WhatsAppViewIntent()
    data class RestoreIntent(val chatsBackup: Tuple) : WhatsAppViewIntent()
}
