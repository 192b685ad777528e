/*
 * Empties the trash and counts its items through the trash client, running both calls on the io
 * scheduler. Newer servers return the count from one call, while older ones have it summed from
 * per-type calls.
 */
package com.gallavio.trash

import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.UnknownSapiVersionException
import com.gallavio.media.model.Item
import com.gallavio.trash.sapi.ITrashClient
import com.gallavio.util.Version

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Trash manager implementation
 */
class TrashManager(private val trashClient: ITrashClient, private val serverCaps: ServerCaps) : ITrashManager {

    override fun emptyTrash(): Completable =
            trashClient.emptyTrash().subscribeOn(Schedulers.io())

    @Throws(UnknownSapiVersionException::class)
    override fun getItemsCount(): Single<Int> {
        val version = Version.fromString(NEW_GET_TRASH_ITEMS_SAPI_VERSION)
        // Servers below 24.1.0, such as 23.x, get four per-type counts run one after another and
        // summed from 0, so counts 3, 5, 0 and 2 give 10.
        return if (serverCaps.sapiVersion.compareTo(version) < 0) {
            //oldSapi
            listOf(
                Item.MediaType.Picture,
                Item.MediaType.Video,
                Item.MediaType.File,
                Item.MediaType.Music).map { trashClient.getItemsCountForType(it) }
                    .run { Single.concat(this) }
                    .subscribeOn(Schedulers.io())
                    .run { reduce(0) { t1: Int, t2: Int -> t1 + t2 } }
        } else {
            //new sapi
            trashClient.getItemsCount()
                    .subscribeOn(Schedulers.io())
                    .map { it.totalItemsCount }
        }
    }

    companion object {
        /**
         * Lowest server version that answers with a single total count.
         */
        private const val NEW_GET_TRASH_ITEMS_SAPI_VERSION = "24.1.0"
    }
}
