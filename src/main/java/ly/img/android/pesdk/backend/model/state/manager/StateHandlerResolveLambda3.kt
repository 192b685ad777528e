package ly.img.android.pesdk.backend.model.state.manager

/**
 * Template of a lazy resolver for a reified state type; the type is only filled in where it is inlined,
 * so invoking this class itself fails.
 */
class StateHandlerResolveLambda3(private val observable: StateObservable) : Function0<StateObservable> {
    /**
     * Always throws; observable is held but never read here.
     */
    override fun invoke(): StateObservable = throw NullPointerException()
}
