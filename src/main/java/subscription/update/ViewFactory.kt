/*
 * Contract for obtaining a plan update listener, optionally chosen by tag. Either call may return
 * null.
 */
package subscription.update

/**
 * Creates [PlanUpdateListener] instances.
 */
interface ViewFactory {
    fun createView(): PlanUpdateListener?
    fun createViewFor(tag: String): PlanUpdateListener?
}
