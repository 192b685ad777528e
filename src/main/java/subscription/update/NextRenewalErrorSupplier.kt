/*
 * Supplies the log text for a next renewal value that buildSuccessMessage fails to parse or
 * format, appending the raw value to a fixed prefix.
 */
package subscription.update

import com.gallavio.client.account.SubscriptionHandler
import com.gallavio.functional.Supplier

internal class NextRenewalErrorSupplier(private val result: SubscriptionHandler.SaveSubscriptionPlanResponse) : Supplier<String> {
    override fun get(): String {
        return "Error trying to parse and write next renewal in message. Next renewal value: " +
                result.nextRenewal
    }
}
