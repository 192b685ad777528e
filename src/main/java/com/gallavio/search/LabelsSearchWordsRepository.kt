package com.gallavio.search

import kotlin.collections.first
import kotlin.text.split

internal class LabelsSearchWordsRepository(val searchLabelProvider: SearchLabelProvider) : SearchWordsRepositoryI {

    /**
     * Returns null when no label is picked; for example "Paris, France" becomes "Paris".
     */
    override fun get(): String? {
        val label = searchLabelProvider.pickRandom()
        return label?.run {
            // Geolocalized labels keep only the first part of the place name
            if (origin == "geolocalized") name.split(",").first()
            else name
        }
    }
}
