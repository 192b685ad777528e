/*
 * Picks the terms-and-conditions repository from the server capabilities. When terms on the API
 * are supported, it uses the cached API-backed repository, and otherwise the legacy
 * Configuration-based one. If the capability check throws UnknownSapiVersionException, tryCreation
 * yields null and createRepository falls back to the legacy repository.
 */
package com.gallavio.termsandcondition.legacy

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.PropertiesHandler
import com.gallavio.client.controller.ServerCaps
import com.gallavio.client.controller.UnknownSapiVersionException
import com.gallavio.preferences.Store
import com.gallavio.termsandcondition.repository.CachedTermsAndConditionsRepository
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository
import com.gallavio.termsandconditions.sapi.TermsAndConditionsClient
import com.gallavio.util.Log

class TermsAndConditionRepositoryFactory(
    private val caps: ServerCaps,
    private val termsAndConditionsClient: TermsAndConditionsClient,
    private val store: Store,
    private val configuration: Configuration,
    private val propertiesHandler: PropertiesHandler,
) {

    private val TAG_LOG = TermsAndConditionRepositoryFactory::class.java.simpleName

    fun createRepository(): ITermsAndConditionRepository {
        // The fallback applies only when tryCreation returns null, which happens only for
        // UnknownSapiVersionException; any other exception reaches the caller.
        return tryCreation(caps) ?:
        LegacyTermsAndConditionRepository(configuration, TermsAndConditionsHandler(configuration, propertiesHandler))
    }

    private fun tryCreation(caps: ServerCaps): ITermsAndConditionRepository? {
        return try {
            if (caps.isSupported(ServerCaps.Feature.TERMS_ON_API)) {
                Log.debug(TAG_LOG, { "We are creating repository with terms on API support" })
                CachedTermsAndConditionsRepository(termsAndConditionsClient, store)
            } else {
                Log.debug(TAG_LOG, { "We are creating repository WITHOUT terms on API support" })
                // Each legacy repository gets its own TermsAndConditionsHandler, but all of them
                // share the same Configuration.
                LegacyTermsAndConditionRepository(
                    configuration,
                    TermsAndConditionsHandler(configuration, propertiesHandler)
                )
            }
        } catch (exception: UnknownSapiVersionException) {
            null
        }
    }
}
