/*
 * Holds a partial and a total count and derives a whole percentage clamped to 0..100, which
 * toString shows.
 */
package com.gallavio.util

data class Progress(
        val partial: Long,
        val total: Long
) {
    val percentage: Int
        get() =
            when (total > 0) {
                // For example, 150 of 1000 gives 15, while a total of 0 or below yields 0 and
                // avoids dividing by zero.
                true -> (partial * 100 / total).toInt()
                else -> 0
            }.let {
                when {
                    it < 0 -> 0
                    it > 100 -> 100
                    else-> it
                }
            }

    override fun toString(): String {
        return "$partial/$total ($percentage%)"
    }

    companion object {
        fun noProgress() : Progress {
            return Progress(0,0)
        }
    }
}
