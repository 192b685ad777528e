/*
 * Fixed log text written when a plan save fails.
 */
package subscription.update

import com.gallavio.functional.Supplier

internal object UpdateFailedMessage : Supplier<String> {
    override fun get(): String = "Subscription update failed"
}
