/*
 * Contract for receiving a chosen plan with its alternatives. Activity results are ignored unless
 * an implementer overrides them.
 */
package subscription.update

import android.content.Intent
import com.gallavio.subscription.model.Plan

interface PlanUpdateListener {

    fun updatePlan(plan: Plan, availablePlans: List<Plan>)

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do nothing
    }
}
