/*
 * Wraps an EmailRequest under the "email" JSON key for request bodies.
 */
package com.gallavio.profile.sapi

import com.google.gson.annotations.SerializedName

data class EmailRequestWrapper(
    @SerializedName("email")
    val email: EmailRequest
)
