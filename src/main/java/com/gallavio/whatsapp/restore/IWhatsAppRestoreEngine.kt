package com.gallavio.whatsapp.restore

import com.gallavio.storage.Tuple
import io.reactivex.Completable

interface IWhatsAppRestoreEngine {

    /**
     * Restores the WhatsApp chats of the chats backup item (of the files plugin) and the media
     * backups made with it.
     */
    fun restore(chatsBackup: Tuple): Completable
}
