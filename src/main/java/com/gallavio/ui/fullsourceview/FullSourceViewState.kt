package com.gallavio.ui.fullsourceview

import android.database.Cursor

/**
 * What a full source view shows: its items (the cursor over them), or that they are being
 * loaded or searched, or nothing new (idle).
 */
class FullSourceViewState private constructor(
    val isLoading: Boolean,
    val isSearching: Boolean,
    val itemsCursor: Cursor?
) {

    companion object {
        @JvmStatic
        fun showItems(itemsCursor: Cursor): FullSourceViewState = FullSourceViewState(false, false, itemsCursor)

        @JvmStatic
        fun loading(): FullSourceViewState = FullSourceViewState(true, false, null)

        @JvmStatic
        fun searching(): FullSourceViewState = FullSourceViewState(false, true, null)

        @JvmStatic
        fun idle(): FullSourceViewState = FullSourceViewState(false, false, null)
    }
}
