/*
 * Source of a single search word, or null when none is available.
 */
package com.gallavio.search

interface SearchWordsRepositoryI {
    fun get(): String?
}
