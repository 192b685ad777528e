/*
 * Fills the localized generic search-hint template with a search word.
 */
@file:JvmName("SearchHintsRepositoryKt")

package com.gallavio.search

import android.annotation.SuppressLint

import com.gallavio.client.controller.Controller

/**
 * For example, " cats " is trimmed and capitalized to "Cats", which replaces the literal ${HINT}
 * placeholder.
 */
@SuppressLint("DefaultLocale")
internal fun String.toSearchHint(): String =
        Controller.getInstance().localization.getLanguage("search_hint_generic")
                .replace("\${HINT}", trim().capitalize())
