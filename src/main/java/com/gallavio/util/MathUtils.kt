package com.gallavio.util

class MathUtils {

    /**
     * If min exceeds max, clamp always returns min.
     */
    companion object {
        /**
         * Returns the value confined within a range
         */
        fun <T: Comparable<T>> clamp(value:T, min:T, max:T): T = maxOf(min, minOf(max, value))
    }
}
