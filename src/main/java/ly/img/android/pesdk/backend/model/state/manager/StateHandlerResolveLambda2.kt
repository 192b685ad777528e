package ly.img.android.pesdk.backend.model.state.manager

/**
 * Template of a lazy resolver for a reified state type; the type is only filled in where it is inlined,
 * so invoking this class itself fails unless [settings] is given.
 */
class StateHandlerResolveLambda2(private val owner: StateHandlerOwner, private val settings: StateObservable?) : Function0<StateObservable> {
    override fun invoke(): StateObservable {
        val observable = settings
        // Returns settings directly; only without them does it read stateHandler and throw
        // NullPointerException.
        if (observable == null) {
            owner.stateHandler
            throw NullPointerException()
        }
        return observable
    }
}
