package com.gallavio.upload.model

import com.gallavio.upload.sapi.UploadResponse
import io.reactivex.Single

/**
 * An upload under way: its server response, and a way to stop sending.
 */
interface ICancelableUpload {

    /** The server's answer once the whole body is sent. */
    fun response(): Single<UploadResponse>

    /** Stops sending the body; the response then ends in error. */
    fun cancel()
}
