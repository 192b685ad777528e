package com.gallavio.profile.model

import com.google.gson.annotations.SerializedName

/**
 * One e-mail address of the user's profile, with its validation state; the principal one is the
 * address the account uses.
 */
data class Email(
    @SerializedName("address")
    val address: String,
    @SerializedName("status")
    val status: Status,
    @SerializedName("principal")
    val principal: Boolean
) {
    enum class Status {
        NOT_YET_VALIDATED,
        VALIDATING,
        VALID,
        INVALID
    }
}
