/*
 * Fixed log text written after a plan save succeeds.
 */
package subscription.update

import com.gallavio.functional.Supplier

internal object UpdateSucceededMessage : Supplier<String> {
    override fun get(): String = "Subscription update succeeded"
}
