/*
 * Maps the server's mandatory-email flag with Gson and exposes it both raw and as a boolean.
 */
package com.gallavio.systeminformation.sapi

import com.google.gson.annotations.SerializedName

class SystemInformationResponse {
    @SerializedName(value = "email-mandatory-for-sapi-and-syncml.enabled")
    var mandatoryEmail: String? = null
        private set

    /**
     * Null when the key is absent; parseBoolean yields true only for "true" in any case, so "yes"
     * gives false.
     */
    val isMandatoryEmail: Boolean? get() = mandatoryEmail?.let { java.lang.Boolean.parseBoolean(it) }
}
