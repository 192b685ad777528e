package ly.img.android.pesdk.backend.model.state.manager

/**
 * Template of a lazy resolver for a reified state type; the type is only filled in where it is inlined,
 * so invoking this class itself fails.
 */
class StateHandlerResolveLambda1(private val owner: StateHandlerOwner) : Function0<StateObservable> {
    override fun invoke(): StateObservable {
        // Reads stateHandler first, so a failing getter fails before the NullPointerException.
        owner.stateHandler
        throw NullPointerException()
    }
}
