/*
 * Saves and reads back the full list of a user's email addresses.
 */
package com.gallavio.dal.email

import com.gallavio.org.json.me.JSONException
import com.gallavio.profile.model.Email

interface IUserEmailStore {
    @Throws(JSONException::class)
    fun put(emails: List<Email>)

    fun get(): List<Email>
}
