package com.gallavio.whatsapp.backup

import io.reactivex.Completable

interface IWhatsAppBackupEngine {

    /**
     * Backs up the WhatsApp chats and media into the files of the account.
     */
    fun backup(): Completable
}
