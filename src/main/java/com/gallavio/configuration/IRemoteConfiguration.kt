/*
 * Typed key lookups plus a refresh returning a Single, with a shared Firebase-backed instance
 * built on first use.
 */
package com.gallavio.configuration

import io.reactivex.Single

interface IRemoteConfiguration {

    fun fetchRemote(): Single<IRemoteConfiguration> = fetchRemote(false)

    fun fetchRemote(force: Boolean = false): Single<IRemoteConfiguration>

    fun isInitialized(): Boolean

    fun getLong(key: String): Long

    fun getString(key: String): String

    fun getDouble(key: String): Double

    fun getBoolean(key: String): Boolean

    companion object {

        /**
         * Built and init started on first access; init runs asynchronously, so callers check
         * isInitialized.
         */
        val firebaseImplementation: IRemoteConfiguration by lazy {
            FirebaseRemoteConfiguration().also { it.init() }
        }

    }

}
