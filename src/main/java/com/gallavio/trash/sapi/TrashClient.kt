/*
 * Implements the trash client over a REST service that is built once from the authenticated
 * provider. Each call passes the server response through an error check, so an error result fails
 * the Rx stream instead of emitting. The payload is then extracted, or discarded for emptyTrash.
 */
package com.gallavio.trash.sapi

import com.gallavio.media.model.Item
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.throwIfSAPIError
import com.gallavio.sapi.utils.throwIfSapiError
import com.gallavio.trash.model.TrashItemsCount

import io.reactivex.Completable
import io.reactivex.Single

class TrashClient(
        authenticatedRestProvider: IAuthenticatedRestProvider
) : ITrashClient {

    /**
     * Every method below shares this one service instance.
     */
    private val trashSapi = authenticatedRestProvider
            .createAuthenticatedRestService(TrashSapi::class.java)

    override fun getItemsCount(): Single<TrashItemsCount> {
        return trashSapi
                .getItemsCount()
                .map { it.throwIfSAPIError() }
                .map { it.data }
    }

    override fun getItemsCountForType(type: Item.MediaType): Single<Int> {
        // Used as an expression, this when must cover every MediaType, so a new type needs its own
        // branch here.
        return when (type) {
            Item.MediaType.Picture -> trashSapi.getPictureItemsCount()
            Item.MediaType.Video -> trashSapi.getVideoItemsCount()
            Item.MediaType.File -> trashSapi.getFileItemsCount()
            Item.MediaType.Music -> trashSapi.getAudioItemsCount()
        }.map { it.throwIfSAPIError() }
                .map { it.data.count }
    }

    override fun emptyTrash(): Completable {
        return trashSapi
                .emptyTrash()
                .map { it.throwIfSapiError() }
                .ignoreElement()
    }
}

fun createDefaultImplementation(
        authenticatedRestProvider: IAuthenticatedRestProvider
): ITrashClient {
    return TrashClient(authenticatedRestProvider)
}
