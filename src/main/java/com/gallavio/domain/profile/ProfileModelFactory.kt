/*
 * Builds a ProfileModel from a UserProfile by copying the generic user fields, choosing one e-mail
 * address and turning each phone into a ProfileModelPhone whose numeric and flag fields are
 * rendered as strings.
 */
package com.gallavio.domain.profile

import com.gallavio.client.controller.ProfileProperty.Property
import com.gallavio.profile.model.Email
import com.gallavio.profile.model.UserProfile
import kotlin.jvm.JvmStatic

class ProfileModelFactory {

    companion object {
        /**
         * Gives the first e-mail flagged principal in list order, or null when none is, so the
         * caller can fall back to the first entry.
         */
        private fun findPrincipal(emails: List<Email>): Email? = emails.firstOrNull { e -> e.principal }

        @JvmStatic fun fromUserProfile(userProfile: UserProfile) : ProfileModel {

            val model = ProfileModel()

            val generic  = userProfile.generic

            model.setProperty(Property.USERID, generic.userid)
            model.setProperty(Property.FIRSTNAME, generic.firstname)
            model.setProperty(Property.LASTNAME, generic.lastname)
            generic.useremail?.let { model.setProperty(Property.EMAIL , it) }
            // The principal address, or the first one, overrides the plain user e-mail
            generic.emails
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { model.setProperty( Property.EMAIL, (findPrincipal(it) ?: it[0] ).address ) }
            model.creationDate = generic.creationdate

            // The string templates turn each value into its text form, so a null value would
            // become the text "null" rather than staying null.
            val phones = userProfile.phones
                    ?.map { ProfileModelPhone(
                            it.phonenumber,
                            "${it.deviceid}",
                            "${it.modelid}",
                            "${it.carrierid}",
                            it.countrya2,
                            "${it.active}",
                            "${it.converttmz}") }

            // The e-mail list is stored as given, and phones stay null when the profile has no
            // phone list.
            model.emails = generic.emails
            model.phones = phones?.toTypedArray()

            return model
        }
    }
}
