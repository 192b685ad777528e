/*
 * Declares trash operations as Rx results: emptying completes without a value, and counting yields
 * one total.
 */
package com.gallavio.trash

import com.gallavio.client.controller.UnknownSapiVersionException

import io.reactivex.Completable
import io.reactivex.Single

interface ITrashManager {
    fun emptyTrash(): Completable
    @Throws(UnknownSapiVersionException::class)
    fun getItemsCount(): Single<Int>
}
