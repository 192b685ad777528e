package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple
import io.reactivex.Completable

/**
 * Restores the chats first, then the media backups the chats backup names.
 */
class WhatsAppRestoreEngine(
    private val chatsRestoreEngine: WhatsAppChatsRestoreEngine,
    private val mediaRestoreEngine: WhatsAppMediaRestoreEngine
) : IWhatsAppRestoreEngine {

    override fun restore(chatsBackup: Tuple): Completable {
        return chatsRestoreEngine.restore(chatsBackup)
            .flatMapCompletable { mediaRestoreEngine.restore(it) }
    }
}
