package com.gallavio.termsandcondition.repository

import com.gallavio.preferences.Store
import com.gallavio.termsandconditions.sapi.ITermsAndConditionsClient
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Terms and conditions through the server's terms API. An acceptance, once read or made, is kept
 * in the store and answered from there until reset.
 */
class CachedTermsAndConditionsRepository(
    private val client: ITermsAndConditionsClient,
    private val store: Store,
) : ITermsAndConditionRepository {

    override fun acceptTermsAndConditions(): Completable =
        client.acceptTermsAndConditions()
            .andThen(Completable.fromAction { store.put(KEY_ACCEPTED, true) })

    override fun isTermsAndConditionsAccepted(): Single<Boolean> =
        store.get(KEY_ACCEPTED, Boolean::class.javaObjectType)
            .filter { it }
            .switchIfEmpty(client.isTermsAndConditionsAccepted()
                .doOnSuccess { store.put(KEY_ACCEPTED, it) })

    override fun reset() {
        store.put(KEY_ACCEPTED, false)
    }

    companion object {
        const val KEY_ACCEPTED = "terms_and_conditions_accepted"
    }
}
