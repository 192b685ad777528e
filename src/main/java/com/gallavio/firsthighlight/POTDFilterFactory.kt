package com.gallavio.firsthighlight

/**
 * Provider for a random POTDEffect
 */
internal class POTDFilterFactory {
    companion object {
        /**
         * A getter, so every read picks a new random effect.
         */
        val randomEffect: POTDEffect
            get() = POTDEffect.values().random()
    }
}
