package com.gallavio.firsthighlight

import java.util.concurrent.TimeUnit

/**
 * The picture of the day.
 *
 * A picture of the day is "new" if it has not been [displayed] yet.
 *
 * It is "stale" if it was created long enough ago to be considered obsolete.
 *
 * @param filterName filter applied to the picture. If null there is no filter.
 * @param creationDate the timestamp (ms since epoch) when the data relative to this item have
 *  been saved in the DB. Computed with [System.currentTimeMillis].
 * @param dateTaken The timestamp (ms since epoch) when the picture was taken.
 */
data class LocalPictureOfTheDay(
    val provider: MergedProvider,
    val filterName: String?,
    val creationDate: Long,
    val dateTaken: Long,
    val importedPath: String? = null,
    val displayed: Boolean = false,
    val discarded: Boolean = false
) {
    /**
     * Depends only on displayed; staleness and discarding do not affect it.
     */
    val isNew: Boolean
        get() = !displayed

    /**
     * Stale once more than a day has passed since creationDate, e.g. created at 0 ms, stale after
     * 86,400,000 ms.
     */
    val isStale: Boolean
        get() = (System.currentTimeMillis() > creationDate + LOCAL_POTD_DURATION)

    /**
     * Compute a unique hash that represents this image.
     */
    fun computeImageUniqueHash() = "${provider.hashCode()}_${filterName?.hashCode() ?: 0}"

    companion object {
        /**
         * One day in milliseconds: 86,400,000.
         */
        val LOCAL_POTD_DURATION = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)
    }
}
