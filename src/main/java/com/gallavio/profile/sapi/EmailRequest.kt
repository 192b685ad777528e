/*
 * Gson request model that carries an email address under "address".
 */
package com.gallavio.profile.sapi

import com.google.gson.annotations.SerializedName

data class EmailRequest(
    @SerializedName("address")
    val address: String
)
