/*
 * Defers the inherited plan update behind a confirmation screen. updatePlan stores the request and
 * opens that screen. onActivityResult replays the stored request through the parent once the
 * screen reports success. The parent is built without its success dialog, so after saving it shows
 * a short message, closes the screen and opens account settings.
 */
package subscription.update

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.gallavio.client.account.SubscriptionHandler
import com.gallavio.client.controller.Controller
import com.gallavio.client.ui.Screen
import com.gallavio.subscription.model.Plan

/**
 * Variant of [SubscriptionUpdatePresenter] that first opens a confirmation screen and applies the
 * plan update only after that screen returns a positive result.
 */
class SubscriptionUpdateConfirmation(
        screen: Screen,
        subscriptionHandler: SubscriptionHandler
) : SubscriptionUpdatePresenter(screen, subscriptionHandler, showSuccessDialog = false) {

    /**
     * Holds the last request passed to updatePlan, and a later call replaces it.
     */
    private var pendingRequest: PendingRequest? = null

    override fun updatePlan(plan: Plan, availablePlans: List<Plan>) {
        pendingRequest = PendingRequest(plan, availablePlans)
        displayManager.showScreenForResult(
                Controller.ScreenID.SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID,
                mapOf(
                        "EXTRA_PLAN" to plan
                ),
                Controller.ScreenID.SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID.ordinal,
                screen
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is the confirmation screen's ordinal, matching what updatePlan passed.
        // Any other code, or a result other than RESULT_OK, leaves the pending request unused.
        if (requestCode == Controller.ScreenID.SUBSCRIPTION_PLAN_UPDATE_CONFIRMATION_SCREEN_ID.ordinal &&
                resultCode == RESULT_OK) {
            pendingRequest?.let {
                super.updatePlan(it.plan, it.availablePlans)
            }
        }
    }

    private data class PendingRequest(
            val plan: Plan,
            val availablePlans: List<Plan>
    )
}
