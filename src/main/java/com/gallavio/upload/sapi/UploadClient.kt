package com.gallavio.upload.sapi

import com.gallavio.media.model.Item
import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.SAPIException
import com.gallavio.sapi.network.IAuthenticatedRestProvider
import com.gallavio.sapi.utils.CountingRequestBody
import com.gallavio.sapi.utils.DateUtil
import com.gallavio.sapi.utils.InputStreamRequestBody
import com.gallavio.upload.model.ICancelableUpload
import com.gallavio.upload.model.UploadItem
import com.google.gson.Gson
import io.reactivex.Single
import okhttp3.MediaType
import java.io.InputStream

/**
 * The upload client over [UploadSapi]. An [Item] that is an [UploadItem] sends its metadata and
 * its size; the bytes sent so far (counted from the first byte of the content) go to
 * [progressListener].
 */
class UploadClient @JvmOverloads constructor(
    authenticatedRestProvider: IAuthenticatedRestProvider,
    private val progressListener: ProgressListener = ProgressListener { }
) : IUploadClient {

    fun interface ProgressListener {
        fun onProgress(bytesSent: Long)
    }

    private val uploadSapi = authenticatedRestProvider.createAuthenticatedRestService(UploadSapi::class.java)

    override fun saveMetadata(item: Item): Single<Long> {
        val uploadItem = item as UploadItem
        val request = UploadSaveMetadataRequest(
            uploadItem.name.orEmpty(),
            DateUtil.formatDateTimeUTC(uploadItem.creationDate),
            DateUtil.formatDateTimeUTC(uploadItem.modificationDate),
            uploadItem.contentType,
            uploadItem.size,
            uploadItem.clientProperties,
            uploadItem.folderId,
            uploadItem.favorite,
            if (uploadItem.guid > 0) uploadItem.guid else null
        )
        return uploadSapi.saveMetadata(item.mediatype.value, BaseApiWrapper(request))
            .map {
                if (it.error != null) {
                    throw SAPIException(it.error)
                }
                it.id.toLong()
            }
    }

    override fun upload(item: Item, inputStream: InputStream, acceptAsyncUpload: Boolean, fromByte: Long): ICancelableUpload {
        val total = (item as? UploadItem)?.size ?: -1L
        val length = if (total >= 0) total - fromByte else -1L
        val content = CountingRequestBody(
            InputStreamRequestBody.create(MediaType.parse("application/octet-stream"), inputStream, length),
            fromByte
        ) { progressListener.onProgress(it) }
        val range = "bytes $fromByte-${if (total > 0) total - 1 else "*"}/${if (total >= 0) total else "*"}"
        val call = uploadSapi.upload(item.mediatype.value, item.guid, acceptAsyncUpload, range, content)
        return object : ICancelableUpload {
            override fun response(): Single<UploadResponse> = Single.fromCallable {
                val response = call.execute()
                val body = response.body()
                if (body?.error != null) {
                    throw SAPIException(body.error)
                }
                body ?: throw errorOf(response.code(), response.message(), response.errorBody()?.string())
            }

            override fun cancel() = call.cancel()
        }
    }

    override fun getRemoteBinaryLength(item: Item): Single<Long> {
        return uploadSapi.getRemoteBinaryLength(item.mediatype.value, item.guid)
            .map { response ->
                val text = (response.body() ?: response.errorBody())?.string()
                val length = response.headers().get(REMOTE_LENGTH_HEADER)
                if (!response.isSuccessful || length == null) {
                    throw errorOf(response.code(), response.message(), text)
                }
                length.toLong()
            }
    }

    /** The SAPI error of a refused call's body, or its HTTP status when the body has none. */
    private fun errorOf(status: Int, message: String, body: String?): SAPIException {
        val error = try {
            Gson().fromJson(body, RemoteBinaryLengthError::class.java)?.error
        } catch (e: RuntimeException) {
            null
        }
        return if (error != null) SAPIException(error) else SAPIException(status.toString(), message)
    }

    companion object {
        /** The header in which the server gives the length of the content it holds. */
        const val REMOTE_LENGTH_HEADER = "x-content-length"
    }
}
