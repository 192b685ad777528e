/*
 * Forwards addListener and removeListener to one private ListenerSet per instance; Listener
 * declares no methods, so this class itself only tracks which listeners are registered.
 */
package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.utils.WeakCallSet

/**
 * State that keeps weak references to its listeners.
 */
open class ProviderState : ImglyState() {

    private val listeners = ListenerSet()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    interface Listener

    protected class ListenerSet : WeakCallSet<Listener>()

    companion object
}
