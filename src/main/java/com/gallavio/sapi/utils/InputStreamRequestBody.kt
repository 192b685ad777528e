/*
 * Adapts an InputStream into an OkHttp RequestBody with a media type and length given by the
 * caller.
 */
package com.gallavio.sapi.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.internal.Util
import okio.BufferedSink
import okio.Okio
import okio.Source
import java.io.IOException
import java.io.InputStream

class InputStreamRequestBody {

    companion object {
        fun create(mediaType: MediaType?, inputStream: InputStream, length: Long ): RequestBody {
            return object : RequestBody() {
                override fun contentType(): MediaType? {
                    return mediaType
                }

                override fun contentLength(): Long {
                    var len = length
                    // A negative length falls back to available(): -5 with 200 bytes available
                    // gives 200, and if available() throws, -1 is returned.
                    if(len < 0L) {
                        len = -1L
                        try {
                            len = inputStream.available().toLong()
                        } catch (ignored: IOException) {
                        }

                    }

                    return len
                }

                override fun writeTo(sink: BufferedSink) {
                    var source: Source? = null

                    try {
                        if (inputStream.markSupported()) {
                            // When marks are supported, the stream goes back to its last mark, so
                            // a repeated writeTo can send the same bytes again.
                            inputStream.reset()
                        }

                        source = Okio.source(inputStream)
                        sink.writeAll(source!!)
                    } finally {
                        // The source is closed even if writing fails, which also closes the
                        // wrapped stream.
                        Util.closeQuietly(source)
                    }
                }
            }
        }
    }



}
