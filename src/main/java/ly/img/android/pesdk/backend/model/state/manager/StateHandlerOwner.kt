/*
 * Marks objects that hold a replaceable StateHandler; Helper assigns one through a static call
 * that Java code can use.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface StateHandlerOwner {
    /**
     * The StateHandler this owner works on
     */
    var stateHandler: StateHandler

    object Helper {
        @JvmStatic
        fun assignStateHandler(stateObservable: StateHandlerOwner, stateHandler: StateHandler) {
            stateObservable.stateHandler = stateHandler
        }
    }
}
