/*
 * Gson mapping of the user object in the profile answer. It holds a generic block with the
 * identity fields, the Email list and the terms acceptance flag, plus an optional list of phones.
 * Only generic and acceptedtermsandconditions are declared non-null; every other field may be
 * null, so readers must handle missing values.
 */
package com.gallavio.profile.model

import com.google.gson.annotations.SerializedName

/**
 * The "user" object of the profile answer: the generic data and the phones.
 */
data class UserProfile(
    @SerializedName("generic")
    val generic: Generic,
    @SerializedName("phones")
    val phones: List<Phone>? = null
) {
    data class Generic(
        @SerializedName("userid")
        val userid: String?,
        @SerializedName("firstname")
        val firstname: String?,
        @SerializedName("lastname")
        val lastname: String?,
        @SerializedName("useremail")
        val useremail: String?,
        @SerializedName("creationdate")
        val creationdate: String?,
        @SerializedName("emails")
        val emails: List<Email>?,
        @SerializedName("acceptedtermsandconditions")
        val acceptedtermsandconditions: Boolean
    )

    /**
     * The ids arrive as Long and the country as a String. A null active or converttmz means the
     * answer carried no value for that flag.
     */
    data class Phone(
        @SerializedName("phonenumber")
        val phonenumber: String?,
        @SerializedName("deviceid")
        val deviceid: Long?,
        @SerializedName("modelid")
        val modelid: Long?,
        @SerializedName("carrierid")
        val carrierid: Long?,
        @SerializedName("countrya2")
        val countrya2: String?,
        @SerializedName("active")
        val active: Boolean?,
        @SerializedName("converttmz")
        val converttmz: Boolean?
    )
}
