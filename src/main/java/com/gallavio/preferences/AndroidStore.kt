/*
 * Backs the abstract Store with a private SharedPreferences file, so Store's JSON strings are
 * written, read and cleared there, with each write applied asynchronously.
 */
package com.gallavio.preferences

import android.content.Context
import android.content.SharedPreferences

@Suppress("JoinDeclarationAndAssignment")
class AndroidStore(appContext: Context) : Store() {

    private val store: SharedPreferences

    companion object {
        const val KEY_GALLAVIO_STORE = "fnblStore"
    }

    init {
        store = appContext.getSharedPreferences(KEY_GALLAVIO_STORE, Context.MODE_PRIVATE)
    }

    override fun storeStringValue(key: String, value: String) {
        store.edit().putString(key, value).apply()
    }

    /**
     * A missing key yields an empty string instead of null.
     */
    override fun retrieveStringValue(key: String) =
        store.getString(key, "")

    override fun reset() {
        // Clears every key in this file, not just those written through put.
        store.edit().clear().apply()
    }

}
