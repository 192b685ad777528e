/*
 * Emits whether the e-mail invitation should be shown. When the server supports EMAIL_VALIDATION,
 * it waits until the configured delay after the last authentication has passed, then maps each
 * e-mail list to a flag through EmailInvitationUtils, drops repeated states and delivers them on
 * the main thread. Otherwise it emits a single state with the flag false.
 */
package com.gallavio.emailinvitation.ui

import com.gallavio.client.controller.FeaturesHelper
import com.gallavio.client.controller.ServerCaps
import com.gallavio.preferences.Store
import com.gallavio.profile.model.Email
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class EmailInvitationAdapterViewModel (
        private val emailObservable: Observable<List<Email>>,
        private val customization: IEmailInvitationCustomization,
        private val featuresHelper: FeaturesHelper,
        private val store: Store
) {
    fun states(): Observable<EmailInvitationAdapterViewState> {
        if (featuresHelper.isSupported(ServerCaps.Feature.EMAIL_VALIDATION)) {
            // The timer fires once, so the e-mail source is subscribed only after the delay, and
            // the check runs on the io scheduler.
            return Observable
                    .timer(computeInitialDelay(), TimeUnit.MILLISECONDS)
                    .flatMap { emailObservable }
                    .observeOn(Schedulers.io())
                    .compose(EmailInvitationUtils.isEmailValidationRequired(customization))
                    .map { EmailInvitationAdapterViewState(it) }
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
        }

        return Observable.just(EmailInvitationAdapterViewState(false))
    }

    // Milliseconds still to wait until the configured delay after the last authentication has passed
    private fun computeInitialDelay(): Long {
        val timestamp = store.getOptional<Long>("STORE_KEY_LAST_AUTH_TIMESTAMP", Long::class.java)

        if (timestamp.isPresent) {
            // Example: last authentication at 1,000,000 ms, a 5 minute delay (300,000 ms) and a
            // current time of 1,200,000 ms leave 100,000 ms to wait. Once the deadline is past,
            // the negative result is clamped to 0.
            val delay = timestamp.get() + TimeUnit.MINUTES.toMillis(customization.initialDelayMinutes().toLong()) - System.currentTimeMillis()
            return delay.coerceAtLeast(0)
        }
        // With no stored authentication timestamp there is nothing to wait for.
        return 0
    }
}
