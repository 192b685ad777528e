/*
 * Contract for producing a search hint asynchronously, with a fallback default hint.
 */
package com.gallavio.search

import io.reactivex.Single

interface SearchHintsRepositoryI {
    fun get(): Single<String>
    val defaultHint: String
}
