/*
 * Wraps a RequestBody to report upload progress. writeTo sends the delegate's bytes through a
 * CountingSink, which keeps a running total starting at offset. After each chunk it passes that
 * total to the listener. Content type and length come straight from the delegate.
 */
package com.gallavio.sapi.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio
import okio.Sink
import java.io.IOException

class CountingRequestBody(private val delegate: RequestBody,
                          private val offset: Long,
                          private val listener: (Long) -> Unit) : RequestBody() {

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    override fun contentLength(): Long {
        return try {
            delegate.contentLength()
        } catch (e: IOException) {
            e.printStackTrace()
            -1L
        }

    }

    override fun writeTo(sink: BufferedSink) {
        val countingSink = CountingSink(sink)
        val bufferedSink = Okio.buffer(countingSink)
        delegate.writeTo(bufferedSink)
        // Without this flush, bytes still in the buffer would be neither sent nor counted.
        bufferedSink.flush()
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {

        private var bytesWritten: Long = 0

        init {
            // With offset 1000, one 500-byte write reports 1500 to the listener.
            this.bytesWritten += offset
        }

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount
            listener.invoke(bytesWritten)
        }

    }

}
