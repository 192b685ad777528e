/*
 * Saves a chosen plan off the main thread and reports the outcome. updatePlan tracks a start
 * event, runs the save on the IO scheduler with a progress dialog, and handles the result on the
 * main thread. On success it logs, tracks completion and may start a post-update flow. It then
 * either shows a success dialog that closes the screen, or shows a short message, closes the
 * screen and opens account settings. On failure it logs, tracks the event and shows a localized
 * error. progressId ties each progress dialog's show and dismiss together.
 */
package subscription.update

import android.os.Bundle
import com.gallavio.client.localization.Localization
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.Analytics
import com.gallavio.client.account.SubscriptionHandler
import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.CloseRequestListener
import com.gallavio.client.controller.Controller
import com.gallavio.client.localization.LocalizationUtils
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.platform.PlatformDialogs
import com.gallavio.subscription.model.Plan
import com.gallavio.util.DateUtil
import com.gallavio.util.Log
import com.gallavio.util.StringUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Applies a subscription plan update through the [SubscriptionHandler] and shows the outcome to
 * the user.
 */
open class SubscriptionUpdatePresenter constructor(
        protected val screen: Screen,
        private val subscriptionHandler: SubscriptionHandler,
        private val showSuccessDialog: Boolean = true,
        private val controller: Controller = Controller.getInstance(),
        protected val displayManager: DisplayManager = Controller.getInstance().displayManager,
        private val localization: Localization = Controller.getInstance().localization,
        private val configuration: Configuration = Controller.getInstance().configuration,
        private val analytics: Analytics = Analytics.instance,
) : PlanUpdateListener, CloseRequestListener {

    /**
     * Id of the open progress dialog, or -1 when none is shown. hideProgress resets it, so a
     * second dismiss does nothing.
     */
    private var progressId = -1

    private fun hideProgress() {
        if (progressId != -1) {
            displayManager.dismissProgressDialog(screen, progressId)
            progressId = -1
        }
    }

    private fun showProgress() {
        val msg = localization.getLanguage("message_please_wait")
        progressId = displayManager.showProgressDialog(screen, msg)
    }

    override fun onCloseRequested() = closeScreen()

    private fun closeScreen() = screen.close()

    private fun openAccountSettings() {
        val bundle = Bundle().also {
            it.putInt("TABID", 1)
        }
        displayManager.showScreen(Controller.ScreenID.ACCOUNT_SETTINGS_SCREEN_ID, bundle)
    }

    override fun updatePlan(plan: Plan, availablePlans: List<Plan>) {
        analytics.trackEvent(Event.SUBSCRIPTION_UPDATE_STARTED, SubscriptionAnalytics.extrasFor(plan))

        // The blocking save runs inside the callable, so subscribeOn moves it to the IO scheduler.
        // observeOn brings the success and error callbacks back to the main thread.
        Single
                .fromCallable(Callable {
                    subscriptionHandler.saveSubscriptionPlan(plan)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(Consumer<Disposable> {
                    // Runs on the thread that calls subscribe, before the save starts.
                    showProgress()
                })
                .doOnSuccess(Consumer<SubscriptionHandler.SaveSubscriptionPlanResponse> {
                    // Progress is hidden on both outcomes before the subscribe callbacks run, so
                    // result dialogs never sit under the progress dialog.
                    hideProgress()
                })
                .doOnError(Consumer<Throwable> {
                    hideProgress()
                })
                .subscribe(
                        Consumer<SubscriptionHandler.SaveSubscriptionPlanResponse> { result ->
                            onUpdateSucceeded(result, plan, availablePlans)
                        },
                        Consumer<Throwable> {
                            onUpdateFailed(plan, it)
                        }
                )
    }

    private fun onUpdateFailed(plan: Plan, e: Throwable) {
        Log.error(TAG, UpdateFailedMessage, e)
        analytics.trackEvent(Event.SUBSCRIPTION_UPDATE_FAILED, SubscriptionAnalytics.extrasFor(plan))
        // Throwables that are not Exceptions are wrapped in a RuntimeException, so the localized
        // message lookup still receives an Exception.
        PlatformDialogs.getInstance().showError(screen,
                LocalizationUtils.getMessageFromException(e as? Exception ?: RuntimeException(e), localization))
    }

    private fun onUpdateSucceeded(result: SubscriptionHandler.SaveSubscriptionPlanResponse, plan: Plan, availablePlans: List<Plan>) {
        Log.info(TAG, UpdateSucceededMessage)
        analytics.trackEvent(Event.SUBSCRIPTION_UPDATE_COMPLETED, SubscriptionAnalytics.extrasFor(plan))
        // The post-update flow is started regardless of showSuccessDialog, so it can run alongside
        // either the dialog or the message.
        if (configuration.isPostUpdateFlowEnabled()) {
            PlatformDialogs
                    .createPostUpdateFlow(screen, controller, this, PlatformDialogs.getInstance())
                    .start()
        }

        // With the dialog, the screen closes only when the user presses OK. Otherwise the screen
        // closes at once and account settings open.
        if (showSuccessDialog) {
            PlatformDialogs.getInstance().showMessage(screen, null,
                    buildSuccessMessage(result, availablePlans),
                    localization.getLanguage("dialog_ok"),
                    Runnable { closeScreen() }
            )
        } else {
            var msg: String = localization.getLanguage("choosesubscription_msgUpdateSucceeded_sync")
            val displayname: String = plan.displayname
            // Replaces every case-sensitive ${PLAN_NAME}, e.g. "Now on ${PLAN_NAME}" with display
            // name "Gold" becomes "Now on Gold".
            msg = msg.replace("\${PLAN_NAME}", displayname, false)
            displayManager.showMessage(msg)
            closeScreen()
            openAccountSettings()
        }
    }

    /**
     * Builds the message shown after a successful update, from the update result and the
     * available plans.
     */
    fun buildSuccessMessage(result: SubscriptionHandler.SaveSubscriptionPlanResponse? ,
                            availablePlans: List<Plan>): String {
        // The generic text is kept when result is null, or when it has neither a migration plan
        // nor both a plan and a next renewal. A migration plan takes priority over the plan
        // branch.
        var msg = localization.getLanguage("choosesubscription_msgUpdateSucceeded")
        if (result != null) {
            if (StringUtil.isNotEmpty(result.migrateToPlan)) {
                msg = localization.getLanguage("choosesubscription_msgUpdateSucceeded_migratetoplan")
                val migrateToPlan: String = result.migrateToPlan
                var migrateToPlanName: String = migrateToPlan
                // The loop never breaks, so the last plan with a matching name wins. With no
                // match, the raw name from the response is shown, e.g. "gold" stays "gold". The
                // plan lookup below works the same way.
                for (plan in availablePlans) {
                    if (plan.name == migrateToPlan) {
                        migrateToPlanName = plan.displayname
                    }
                }
                msg = msg.replace("\${MIGRATETOPLAN}", migrateToPlanName, false)
            } else if (StringUtil.isNotEmpty(result.plan) && StringUtil.isNotEmpty(result.nextRenewal)) {
                msg = localization.getLanguage("choosesubscription_msgUpdateSucceeded_plan")
                val planId: String = result.plan
                var planName : String = planId
                for (plan in availablePlans) {
                    if (plan.name == planId) {
                        planName = plan.displayname
                    }
                }
                msg = msg.replace("\${PLAN}", planName, false)

                // If parsing or formatting fails, the error is logged and ${EXPIRATION_DATE} stays
                // unreplaced, while the ${PLAN} substitution above is kept.
                try {
                    val nextChargeDate = DateUtil.parseDateTime(result.nextRenewal)
                    msg = msg.replace("\${EXPIRATION_DATE}", localization.getDateFormattedLikeOSSettings(nextChargeDate.time.time), false)
                } catch (e: Exception) {
                    Log.error(TAG, NextRenewalErrorSupplier(result), e)
                }
            }
        }
        return msg
    }

    companion object {
        /**
         * Tag shared by the success, failure and renewal-parse log calls.
         */
        private const val TAG = "DefaultSubscriptionPlanUpdate"

    }
}
