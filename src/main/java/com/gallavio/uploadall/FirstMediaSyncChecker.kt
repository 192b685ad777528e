/*
 * Answers two checks as Singles on the IO scheduler: whether the media sync is on its very first
 * run, read from a configuration flag, and whether the cloud holds no items. resetFirstSync clears
 * that flag directly.
 */
package com.gallavio.uploadall

import com.gallavio.client.configuration.Configuration
import com.gallavio.media.sapi.IMediaClient
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class FirstMediaSyncChecker(
    private val configuration: Configuration,
    private val mediaClient: IMediaClient,
) : IFirstMediaSyncChecker {

    override fun isFirstSync(): Single<Boolean> {
        return Single.fromCallable { configuration.mediaVeryFirstSync }.subscribeOn(Schedulers.io())
    }

    override fun isCloudEmpty(): Single<Boolean> {
        // If the check fails, the result is false, so an unreachable server counts as a non-empty
        // cloud.
        return mediaClient
            .hasAtLeastOneItem()
            .subscribeOn(Schedulers.io())
            .map { !it }
            .onErrorReturn { false }
    }

    override fun resetFirstSync() {
        configuration.mediaVeryFirstSync = false
    }

}
