/*
 * Gson target that reads the UserProfile from the "user" key.
 */
package com.gallavio.profile.sapi

import com.gallavio.profile.model.UserProfile
import com.google.gson.annotations.SerializedName

data class UserProfileWrapper(@SerializedName("user") val user: UserProfile)
