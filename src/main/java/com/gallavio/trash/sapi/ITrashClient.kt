/*
 * Declares the trash operations as RxJava types: a combined item count, an older per-media-type
 * count, and emptying the trash.
 */
package com.gallavio.trash.sapi

import com.gallavio.media.model.Item
import com.gallavio.trash.model.TrashItemsCount

import io.reactivex.Completable
import io.reactivex.Single

interface ITrashClient {
    fun getItemsCount(): Single<TrashItemsCount>

    @Deprecated("Please use getItemsCount() if it is supported by server")
    fun getItemsCountForType(type: Item.MediaType): Single<Int>

    fun emptyTrash(): Completable
}
