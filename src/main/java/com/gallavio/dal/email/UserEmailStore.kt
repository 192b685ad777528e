/*
 * Keeps the email list inside the configuration's profile model.
 */
package com.gallavio.dal.email

import com.gallavio.client.configuration.Configuration
import com.gallavio.domain.profile.ProfileModel
import com.gallavio.org.json.me.JSONException
import com.gallavio.profile.model.Email

class UserEmailStore(private val configuration: Configuration) : IUserEmailStore {

    /**
     * Returns an empty list when no profile is loaded.
     */
    override fun get(): List<Email> =
        configuration.profileModel?.emails ?: emptyList()

    @Throws(JSONException::class)
    override fun put(emails: List<Email>) {
        // With no profile the new list is dropped; otherwise it is written into the profile,
        // serialized to JSON and saved.
        configuration.profileModel?.let { profile ->
            profile.emails = emails
            configuration.profileJson = ProfileModel.toJSON(profile).toString()
            configuration.save()
        }
    }
}
