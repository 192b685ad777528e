/*
 * Confirms an email address from a token and reports the outcome on screen. Invoking it first
 * checks connectivity, then shows a progress dialog on the main thread and runs the repository
 * confirmation on the io scheduler. It then returns to the main thread to dismiss the dialog and
 * show either a snackbar or an error message. The dialog handle is kept in a field so that the
 * finally step can dismiss what the show step opened.
 */
package com.gallavio.emailvalidation

import android.annotation.SuppressLint

import com.gallavio.client.controller.Controller
import com.gallavio.client.localization.Localization
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.dal.email.IUserEmailRepository
import com.gallavio.platform.DialogManager
import com.gallavio.platform.NetworkStatus
import com.gallavio.platform.PlatformFactory
import com.gallavio.profile.model.Email

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EmailValidationConfirm(
        private val screen: Screen,
        private val userEmailRepository: IUserEmailRepository,
        private val displayManager: DisplayManager = Controller.getInstance().displayManager,
        private val localization: Localization = Controller.getInstance().localization,
        private val dialogManager: DialogManager = PlatformFactory.getDialogManager(),
        private val networkStatus: NetworkStatus = PlatformFactory.createNetworkStatus(),
) {
    /**
     * Set by showProgressDialog and not set when the connection check fails, in which case the
     * safe call in dismissal does nothing.
     */
    var progressDialogHandler: DialogManager.ProgressDialogHandler? = null

    @SuppressLint("CheckResult")
    operator fun invoke(token: String) {
        Observable.just(token)
            .filter { checkConnection() }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { showProgressDialog() }
            .observeOn(Schedulers.io())
            .flatMapSingle { userEmailRepository.confirmEmail(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { dismissProgressDialog() }
            .subscribe(
                    { confirmSuccess(it) },
                    { confirmFailed(it) })
    }


    /**
     * Returns false after showing an alert, which the filter in invoke uses to stop the flow.
     */
    private fun checkConnection() =
            if (networkStatus.isConnected) {
                true
            } else {
                dialogManager.showAlertDialog(
                        screen,
                        localization.getLanguage("email_validation_confirm_no_network_message")
                )

                false
            }

    private fun confirmSuccess(email: Email) {
        displayManager.showSnackBar(screen,
                localization.getLanguage("email_validation_confirm_snackbar_text"),
                localization.getLanguage("email_validation_confirm_snackbar_button"),
                {
                    showAccountSettingsScreen()
                }, null)
    }

    /**
     * Any failure sends the user to account settings and then shows a generic message, whatever
     * the error was.
     */
    private fun confirmFailed(throwable: Throwable) {
        //TODO: handle different responses instead of just showing generic error message
        showAccountSettingsScreen()
        displayManager.showMessage(localization.getLanguage("email_validation_confirm_generic_error_message"))
    }

    private fun showAccountSettingsScreen() {
        displayManager.showScreen(Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID)
    }

    private fun showProgressDialog() {
        progressDialogHandler = dialogManager.showProgressDialog(
                screen,
                null,
                localization.getLanguage("common_please_wait")
        )
    }

    private fun dismissProgressDialog() = progressDialogHandler?.dismiss()
}
