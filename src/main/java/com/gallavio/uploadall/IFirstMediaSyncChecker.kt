/*
 * Declares the first-sync and empty-cloud checks as Singles, plus a synchronous flag reset.
 */
package com.gallavio.uploadall

import io.reactivex.Single

interface IFirstMediaSyncChecker {
    fun isFirstSync(): Single<Boolean>
    fun isCloudEmpty(): Single<Boolean>
    fun resetFirstSync()
}
