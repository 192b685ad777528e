/*
 * Wraps Firebase Remote Config behind IRemoteConfiguration. init chains three asynchronous steps:
 * apply settings, load the XML defaults, then fetch and activate. Each step starts only from the
 * previous step's success listener, so a failure is logged and stops the chain. The typed getters
 * read whatever values are active at call time. fetchRemote turns a later fetch plus activate into
 * a Single that emits this same instance.
 */
package com.gallavio.configuration

import com.gallavio.common.R
import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.reactivex.Single
import io.reactivex.SingleEmitter

internal class FirebaseRemoteConfiguration : IRemoteConfiguration {

    companion object {
        // Remote value that stands for an empty string
        private const val EMPTY_VALUE_PLACEHOLDER = "---"

        internal val TAG_LOG = FirebaseRemoteConfiguration::class.simpleName
    }

    private val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    /**
     * Set to true only when the final fetchAndActivate step succeeds; it stays false if any step
     * fails, and nothing resets it.
     */
    private var isInitialized = false

    internal fun init() {
        val configSettings = FirebaseRemoteConfigSettings.Builder().build()
        firebaseRemoteConfig
                .setConfigSettingsAsync(configSettings)
                .addOnSuccessListener {
                    Log.info(TAG_LOG, Supplier<String> { "RemoteConfig has been successfully set" })

                    firebaseRemoteConfig
                            .setDefaultsAsync(R.xml.remote_config_defaults)
                            .addOnSuccessListener {
                                Log.info(TAG_LOG, Supplier<String> { "RemoteConfig defaults has been successfully set" })

                                firebaseRemoteConfig
                                        .fetchAndActivate()
                                        .addOnSuccessListener {
                                            isInitialized = true
                                            Log.info(TAG_LOG, Supplier<String> { "RemoteConfig has been successfully fetched and activated" })                                        }
                                        .addOnFailureListener {
                                            Log.error(TAG_LOG, Supplier { "Error fetching and/or activating RemoteConfig" }, it)
                                        }
                            }
                            .addOnFailureListener {
                                Log.error(TAG_LOG, Supplier { "Error setting RemoteConfig defaults " }, it)
                            }
                }
                .addOnFailureListener {
                    Log.error(TAG_LOG, Supplier { "Error setting RemoteConfig" }, it)
                }
    }

    override fun isInitialized(): Boolean {
        return isInitialized
    }

    override fun getLong(key: String): Long {
        return firebaseRemoteConfig.getLong(key)
    }

    override fun getString(key: String): String {
        val value = firebaseRemoteConfig.getString(key)
        // A key whose remote value is exactly the placeholder reads as an empty string; every
        // other value, including a real empty string, is returned unchanged.
        return if (value == EMPTY_VALUE_PLACEHOLDER) "" else value
    }

    override fun getDouble(key: String): Double {
        return firebaseRemoteConfig.getDouble(key)
    }

    override fun getBoolean(key: String): Boolean {
        return firebaseRemoteConfig.getBoolean(key)
    }

    override fun fetchRemote(force: Boolean): Single<IRemoteConfiguration> {
        return Single.create { emitter: SingleEmitter<IRemoteConfiguration> ->
            (if (force) {
                // A cache expiration of 0 seconds forces a network fetch. The no-argument fetch
                // honours the configured minimum interval and may reuse cached values.
                firebaseRemoteConfig.fetch(0)
            } else firebaseRemoteConfig.fetch())
                    .addOnSuccessListener {
                        // Fetched values reach the getters only after activate. The Single
                        // therefore succeeds only once both steps pass, and either failure goes to
                        // onError.
                        firebaseRemoteConfig.activate()
                                .addOnSuccessListener {
                                    emitter.onSuccess(this)
                                }
                                .addOnFailureListener {
                                    emitter.onError(it)
                                }
                    }
                    .addOnFailureListener { emitter.onError(it) }
        }
    }

}
