package ly.img.android.pesdk.backend.model.state.manager

/**
 * Template of a lazy resolver for a reified state type; the type is only filled in where it is inlined,
 * so invoking this class itself fails unless [settings] is given.
 */
class StateHandlerResolveLambda4(private val observable: StateObservable, private val settings: StateObservable?) : Function0<StateObservable> {
    /**
     * Returns settings when given, otherwise throws NullPointerException; observable is never
     * read.
     */
    override fun invoke(): StateObservable = settings ?: throw NullPointerException()
}
