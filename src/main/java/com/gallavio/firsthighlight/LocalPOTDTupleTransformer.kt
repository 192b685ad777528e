package com.gallavio.firsthighlight

import com.gallavio.storage.Tuple

/**
 * Set the creation date field of a [Tuple] to [creationDate].
 */
internal class LocalPOTDTupleTransformer(private val creationDate: Long) : (Tuple) -> Unit {
    /**
     * Changes the tuple in place, overwriting only the creation_date field.
     */
    override fun invoke(tuple: Tuple) {
        val creationDateIndex = tuple.getColIndexOrThrow("creation_date")
        tuple.setField(creationDateIndex, creationDate)
    }
}
