package com.gallavio.whatsapp.restore

/**
 * The names of the media backup files that go with one chats backup; it is stored as JSON inside
 * the chats backup.
 */
data class WhatsAppMediaRestoreInfo(val fileNames: List<String>) {
    companion object {
        @JvmStatic
        fun noMediaToRestore(): WhatsAppMediaRestoreInfo = WhatsAppMediaRestoreInfo(emptyList())
    }
}
