/*
 * Holds no fields; the companion exposes one shared default instance.
 */
package com.gallavio.docs

class DocsScreenViewState {

    companion object {
        val default = DocsScreenViewState()
    }
}
