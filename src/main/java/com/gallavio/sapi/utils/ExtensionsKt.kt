/*
 * Helpers that turn SAPI error payloads into SAPIException and read optional JsonObject fields
 * with fallbacks.
 */
@file:JvmName("ExtensionsKt")

package com.gallavio.sapi.utils

import com.gallavio.sapi.BaseApiWrapper
import com.gallavio.sapi.ErrorWrapper
import com.gallavio.sapi.SAPIException
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import java.io.IOException

internal fun <T> BaseApiWrapper<T>.throwIfSAPIError(): BaseApiWrapper<T> {
    if (this.isErrorResponse) {
        throw SAPIException(error)
    } else {
        return this
    }
}

@Throws(IOException::class)
internal fun ResponseBody.throwIfSapiError(): ResponseBody {
    // A body of length 0 skips parsing, while an unknown length of -1 is still parsed.
    if (this.contentLength() != 0L) {
        // Only a non-null error in the parsed wrapper throws; otherwise the same body is returned.
        this.parseError()?.let { throw SAPIException(it.code, it.message, it.data) }
    }
    return this
}

@Throws(IOException::class)
private fun ResponseBody.parseError(): ErrorWrapper? {
    val errorType = object : TypeToken<BaseApiWrapper<Any>>() {}.getType()
    // string() reads the whole body, so the body is consumed after this call even when no error is
    // found.
    val wrapper = Gson().fromJson<BaseApiWrapper<Any>>(this.string(), errorType)
    return wrapper.error
}


@JvmOverloads
internal fun JsonObject.optString(what: String, default: String = ""): String? {
    return if (has(what)) {
        // The value must be a JSON primitive; a nested object or array under this key throws here.
        getAsJsonPrimitive(what).asString
    } else default
}

@JvmOverloads
internal fun JsonObject.optLong(what: String, default: Long? = null): Long? {
    return if (has(what)) {
        getAsJsonPrimitive(what).asLong
    } else default
}
