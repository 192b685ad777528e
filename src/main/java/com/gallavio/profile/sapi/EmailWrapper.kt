/*
 * Gson model that nests an Email object under the "email" JSON key.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.Email
import com.google.gson.annotations.SerializedName

data class EmailWrapper(
    @SerializedName("email")
    val email: Email
)
