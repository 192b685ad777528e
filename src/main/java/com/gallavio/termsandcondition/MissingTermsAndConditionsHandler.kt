/*
 * Watches HTTP error events and, on an error meaning mandatory terms and conditions were not
 * accepted, calls reset on the terms repository. Nothing is observed until init is called, and
 * dispose ends the subscription. Each event passes two filters before the reset runs on the io
 * scheduler, and stream errors go to logError.
 */
package com.gallavio.termsandcondition

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.HttpErrorExceptionObserver
import com.gallavio.functional.Supplier
import com.gallavio.termsandcondition.repository.ITermsAndConditionRepository
import com.gallavio.util.logError
import com.gallavio.util.Log
import com.gallavio.util.RXUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MissingTermsAndConditionsHandler(
    private val configuration: Configuration,
    private val termsAndConditionsRepository: ITermsAndConditionRepository,
    private val httpErrorExceptionObserver: HttpErrorExceptionObserver,
) : Disposable {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Each call adds another subscription, so calling init twice would reset twice per matching
     * error.
     */
    fun init() {
        compositeDisposable.add(
            httpErrorExceptionObserver.asObservable()
                .distinctUntilChanged()
                .filter {
                    it.isMandatoryTermsAndConditionNotAcceptedError()
                }
                .filter {
                    // Matching errors that arrive while a credentials check is pending are
                    // ignored, not deferred.
                    !configuration.isCredentialsCheckPending
                }
                .observeOn(Schedulers.io())
                .subscribe({
                    internalHandleMissingTermsAndCondition()
                }, logError())
        )
    }

    override fun isDisposed(): Boolean = compositeDisposable.isDisposed

    override fun dispose() {
        RXUtils.dispose(compositeDisposable)
    }

    private fun internalHandleMissingTermsAndCondition() {
        Log.info(TAG_LOG, Supplier { "Going to reset terms and conditions repository" })
        termsAndConditionsRepository.reset()
    }

    companion object {
        private val TAG_LOG = MissingTermsAndConditionsHandler::class.java.simpleName
    }
}
