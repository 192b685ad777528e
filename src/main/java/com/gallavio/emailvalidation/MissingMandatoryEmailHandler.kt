/*
 * Watches HTTP error exceptions and, when a mandatory-email-not-set error arrives while no
 * credentials check is pending and the email request screen is enabled, marks an email request as
 * pending in the configuration and saves it on the main thread. Watching starts only after init is
 * called, and dispose stops it.
 */
package com.gallavio.emailvalidation

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.HttpErrorExceptionObserver
import com.gallavio.client.customization.Customization
import com.gallavio.functional.Supplier
import com.gallavio.util.Log
import com.gallavio.util.RXUtils
import com.gallavio.util.logError
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class MissingMandatoryEmailHandler(
    private val configuration: Configuration,
    private val customization: Customization,
    private val httpErrorExceptionObserver: HttpErrorExceptionObserver
) : Disposable {
    private val compositeDisposable = CompositeDisposable()

    fun init() {
        // distinctUntilChanged runs before the filters, so an error equal to the one just before
        // it is dropped even if the earlier one was filtered out.
        val observable = httpErrorExceptionObserver.asObservable()
            .distinctUntilChanged()
            .filter { it.isMandatoryEMailNotSetError() }
            .filter { !this.configuration.isCredentialsCheckPending }
            .filter { this.customization.isEmailRequestScreenEnabled }
            .observeOn(AndroidSchedulers.mainThread())

        // Keeping the subscription in the composite lets dispose end it, and a stream error is
        // logged and ends the subscription.
        compositeDisposable.add(
            observable.subscribe(
                { internalHandleMissingEmail() },
                logError()
            )
        )
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    override fun dispose() {
        RXUtils.dispose(compositeDisposable)
    }

    private fun internalHandleMissingEmail() {
        Log.info(TAG_LOG, Supplier { "Going to set emailRequestPending = true " })
        configuration.isEmailRequestPending = true
        configuration.save()
    }


    companion object {
        private val TAG_LOG = MissingMandatoryEmailHandler::class.java.simpleName
    }
}
