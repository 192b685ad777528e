/*
 * Answers terms-and-conditions acceptance from Configuration and refreshes it through
 * TermsAndConditionsHandler when the last check is over seven days old. Both operations run on the
 * io scheduler, and reset zeroes the check time so the next query refreshes.
 */
package com.gallavio.termsandcondition.legacy

import com.gallavio.client.configuration.Configuration
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LegacyTermsAndConditionRepository(
    val configuration: Configuration,
    val handler: TermsAndConditionsHandler,
) : ITermsAndConditionRepository {

    override fun acceptTermsAndConditions(): Completable {
        return Completable
            .fromAction {
                handler.saveAcceptanceStatus(false)
                updateCache()
                // Acceptance is confirmed by re-reading the status after saving; if the refreshed
                // flag is still false, the Completable fails.
                if (!configuration.termsAndConditionsAccepted) {
                    throw Exception("Terms and conditions not accepted")
                }
            }
            .subscribeOn(Schedulers.io())
    }

    override fun isTermsAndConditionsAccepted(): Single<Boolean> {
        return Single
            .fromCallable {
                if (cacheExpired()) {
                    updateCache()
                }
                configuration.termsAndConditionsAccepted
            }
            .subscribeOn(Schedulers.io())
    }

    private fun updateCache() {
        handler.checkAcceptanceStatus(false)
    }

    private fun cacheExpired(): Boolean {
        val now = System.currentTimeMillis()
        val cacheExpireMs = 604800000 // 7 days
        // For example, a check made 8 days ago gives 691200000 ms, which exceeds 604800000, so the
        // cache refreshes; a check time of 0 exceeds it for any current clock.
        return now - configuration.termsAndConditionsCheckedAt > cacheExpireMs
    }

    override fun reset() {
        configuration.setTermsAndConditionsCheckedAt(0)
    }

}
