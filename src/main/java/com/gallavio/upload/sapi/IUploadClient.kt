package com.gallavio.upload.sapi

import com.gallavio.media.model.Item
import com.gallavio.sapi.SAPIException
import com.gallavio.upload.model.ICancelableUpload

import io.reactivex.Single

import java.io.InputStream

interface IUploadClient {

    /**
     * Saves the metadata of the given [item].
     */
    @Throws(SAPIException::class)
    fun saveMetadata(item: Item): Single<Long>

    /**
     * Upload data from the given [inputStream] to the given [item]. [acceptAsyncUpload] is
     * false by default.
     *
     * The upload starts from a specific byte ([fromByte]). By default it is zero.
     */
    @Throws(SAPIException::class)
    fun upload(item: Item, inputStream: InputStream, acceptAsyncUpload: Boolean = false, fromByte: Long = 0): ICancelableUpload

    /**
     * Gets the remote binary length for the given [item].
     */
    @Throws(SAPIException::class)
    fun getRemoteBinaryLength(item: Item): Single<Long>
}
