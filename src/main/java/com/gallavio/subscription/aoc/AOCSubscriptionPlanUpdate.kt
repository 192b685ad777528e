/*
 * Drives a plan change in two steps. updatePlan fetches a payment URL off the main thread and
 * opens the web view screen for a result. onActivityResult then reads the returned URL, extracts
 * the transaction id and asks the status check whether the change went through. The selected plan
 * is kept between the two calls, so results that arrive before any updatePlan are ignored. Each
 * network step shows a progress dialog on subscribe and dismisses it on success or error. Every
 * outcome ends in a message or dialog, an analytics event, or both.
 */
package com.gallavio.subscription.aoc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.gallavio.analytics.constants.Event
import com.gallavio.analytics.Analytics
import com.gallavio.client.controller.Controller
import com.gallavio.client.ui.DisplayManager
import com.gallavio.client.ui.Screen
import com.gallavio.functional.Supplier
import com.gallavio.platform.DialogManager
import com.gallavio.subscription.model.Plan
import com.gallavio.util.Log as Logger
import com.gallavio.client.localization.Localization
import subscription.update.PlanUpdateListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * AOC subscription plan update implementation.
 * This implementation triggers the payment process, waits for the user to complete it
 * in a given url and finally verifies that the plan update succeeded.
 *
 * The payment process is performed by:
 * - opening the payment web page in the client.
 * - reading the transaction id once the paying process is completed.
 *
 * To do so, the [PaymentUrlSource] is used to retrieve the payment url, the
 * [ChangePlanStatusCheck] is used to verify the status and, finally, the web view screen
 * is opened through the [DisplayManager].
 */
open class AOCSubscriptionPlanUpdate(
  private val screen: Screen,
  private val paymentUrlProvider: PaymentUrlSource,
  private val statusCheck: ChangePlanStatusCheck,
  private val displayManager: DisplayManager,
  private val dialogManager: DialogManager,
  private val localization: Localization,
  private val analytics: Analytics
) : PlanUpdateListener {

  /**
   * Set by updatePlan and read back in onActivityResult; while it is null, activity results are
   * dropped.
   */
  private var selectedPlan: Plan? = null
  /**
   * Id of the most recent progress dialog; -1 means none has been shown yet.
   */
  private var waitDialogId = -1

  override fun updatePlan(plan: Plan, availablePlans: List<Plan>) {
    this.selectedPlan = plan
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_STARTED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
    // The request runs on the io scheduler and its success and error callbacks are delivered on
    // the main thread. The upstream doOn hooks dismiss the wait dialog before the subscriber's
    // handlers run.
    paymentUrlProvider.getPaymentUrl(plan)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .doOnSubscribe(Consumer<Disposable> { showWaitDialog() })
      .doOnSuccess(Consumer<String> { dismissWaitDialog() })
      .doOnError(Consumer<Throwable> { dismissWaitDialog() })
      .subscribe(
        Consumer { paymentUrlRetrieved(it) },
        Consumer { e -> handlePaymentUrlError(plan, e) }
      )
  }

  private fun showWaitDialog() {
    waitDialogId = displayManager.showProgressDialog(screen, localization.getLanguage("message_please_wait"))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only the request code passed in paymentUrlRetrieved is handled; a non-OK result is dropped
    // without any analytics event.
    if (requestCode != Controller.ScreenID.WEB_VIEW_SCREEN_ID.ordinal) {
      return
    }
    if (resultCode != Activity.RESULT_OK) {
      return
    }
    val plan = selectedPlan ?: return
    val resultUrl = data?.getStringExtra("RESULT_URL") ?: return
    // The transaction id is read from the result URL under the provider's parameter name. For
    // example, with PaymentUrlProvider, "...?aocTransID=123" yields "123", while a URL without
    // that parameter yields null and a failed event.
    val transactionId = Uri.parse(resultUrl).getQueryParameter(paymentUrlProvider.getTransactionIdParameter())
    if (transactionId != null) {
      statusCheck.checkStatus(plan, transactionId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(Consumer { showWaitDialog() })
        .doOnSuccess(Consumer { dismissWaitDialog() })
        .doOnError(Consumer { dismissWaitDialog() })
        .subscribe(
          Consumer { handleStatusResult(plan, it) },
          Consumer { handleStatusError(plan, it) }
        )
    } else {
      reportUpdateFailed(plan)
    }
  }

  private fun paymentUrlRetrieved(url: String) {
    // The callback parameter is the same name that onActivityResult later looks up in the result
    // URL.
    val arguments = mapOf(
      "PARAM_URL" to url,
      "PARAM_CALLBACK" to paymentUrlProvider.getTransactionIdParameter()
    )
    // The screen ordinal doubles as the request code that onActivityResult checks for.
    displayManager.showScreenForResult(
      Controller.ScreenID.WEB_VIEW_SCREEN_ID,
      arguments,
      Controller.ScreenID.WEB_VIEW_SCREEN_ID.ordinal,
      screen
    )
  }

  /**
   * A Failure carries an optional server code, which showUpdateError passes to localization.
   */
  private fun handleStatusResult(plan: Plan, status: ChangePlanStatus) {
    when (status) {
      is ChangePlanStatus.Success -> showUpdateSuccess(plan)
      is ChangePlanStatus.Failure -> showUpdateError(plan, status.code)
    }
  }

  private fun handleStatusError(plan: Plan, e: Throwable) {
    Logger.error(TAG, StatusErrorMessage, e)
    // An IOException gets the network message key; every other throwable falls back to the generic
    // key.
    val errorMessageCode = when (e) {
      is IOException -> "subscription_plan_update_status_retrieval_failed__network_error"
      else -> "subscription_plan_update_status_retrieval_failed__generic_error"
    }
    displayManager.showMessage(localization.getLanguage(errorMessageCode))
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_FAILED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
  }

  private fun showUpdateSuccess(plan: Plan) {
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_COMPLETED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
    val options = DialogManager.Options()
    options.cancelable = false
    options.title = localization.getLanguage("subscription_plan_update_succeeded_popup_title")
    options.message = localization.getLanguage("subscription_plan_update_succeeded_popup_message")
    options.positiveButtonText = localization.getLanguage("subscription_plan_update_succeeded_popup_option_ok")
    // The dialog is not cancelable, so the user has to press OK, which hides the hosting screen.
    options.onPositiveClick = Runnable { displayManager.hideScreen(screen) }
    dialogManager.showDialog(screen, options)
  }

  private fun showUpdateError(plan: Plan, errorCode: String?) {
    // errorCode may be null when the status response gave no reason.
    displayManager.showMessage(localization.getLanguageWithErrorCode(errorCode, "subscription_plan_update"))
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_FAILED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
  }

  private fun dismissWaitDialog() {
    // Skips dismissal when no dialog was shown. The id is not cleared afterwards, so a later call
    // reuses the last id.
    if (waitDialogId != -1) {
      displayManager.dismissProgressDialog(screen, waitDialogId)
    }
  }

  private fun handlePaymentUrlError(plan: Plan, e: Throwable) {
    Logger.error(TAG, PaymentUrlErrorMessage, e)
    val errorMessageCode = when (e) {
      is IOException -> "subscription_plan_update_payment_url_retrieval_failed__network_error"
      else -> "subscription_plan_update_payment_url_retrieval_failed__generic_error"
    }
    displayManager.showMessage(localization.getLanguage(errorMessageCode))
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_FAILED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
  }

  /**
   * Only tracks the failure and shows no message, unlike the other error paths.
   */
  private fun reportUpdateFailed(plan: Plan) {
    analytics.trackEvent(
      Event.SUBSCRIPTION_UPDATE_FAILED,
      PlanAnalyticsMapper.toAnalytics(plan)
    )
  }

  /**
   * Log texts are handed to Logger.error as Supplier objects.
   */
  private object PaymentUrlErrorMessage : Supplier<String> {
    override fun get() = "Failed to retrieve payment url"
  }

  private object StatusErrorMessage : Supplier<String> {
    override fun get() = "Failed to retrieve change plan status"
  }

  companion object {
    private const val TAG = "AOCSubscriptionPlanUpdate"
  }
}
