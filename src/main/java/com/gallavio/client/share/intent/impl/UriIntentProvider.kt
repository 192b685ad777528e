package com.gallavio.client.share.intent.impl

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.gallavio.client.share.intent.ShareIntent
import com.gallavio.functional.Optional
import io.reactivex.Single

/**
 * Shares one content Uri as a stream (ACTION_SEND, EXTRA_STREAM), typed with the MIME type the
 * content resolver gives for it (any type when unknown).
 */
class UriIntentProvider(private val uri: Uri, private val context: Context) : IIntentProvider {

    override fun getIntent(): Single<Optional<ShareIntent>> = Single.fromCallable {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = context.contentResolver.getType(uri) ?: "*/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        Optional.of(ShareIntent(intent))
    }

    companion object {
        fun with(uri: Uri, context: Context): UriIntentProvider = UriIntentProvider(uri, context)
    }
}
