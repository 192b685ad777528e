package com.gallavio.search

import com.gallavio.client.localization.Localization

/**
 * The search hint made from a random label of the searched source (its provider), or the
 * default hint when there is none.
 */
class LabelsSearchHintsRepository(localization: Localization, private val labelProvider: SearchLabelProvider) :
        SearchHintsRepository(localization) {

    override val defaultHint: String
        get() = localization.getLanguage("search_hint_default")

    override fun getSearchWordRepository(): SearchWordsRepositoryI = LabelsSearchWordsRepository(labelProvider)
}
