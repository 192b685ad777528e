/*
 * Implements IUserPreferences on its own private SharedPreferences file and stores each type
 * natively rather than as JSON, so this data stays apart from AndroidStore's file. Each put and
 * remove is written with apply(), which updates memory at once and writes to disk in the
 * background.
 */
package com.gallavio.preferences

import android.content.Context
import android.content.SharedPreferences

class UserPreferences(appContext: Context) : IUserPreferences {

    private val KEY_GALLAVIO_PREFERENCES = "fnblPref"

    private val preferences: SharedPreferences = appContext.getSharedPreferences(KEY_GALLAVIO_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * The elvis operator turns a null from getString into the default, which keeps the return type
     * non-null.
     */
    override fun get(key: String, defaultValue: String): String = preferences.getString(key, defaultValue) ?: defaultValue

    /**
     * SharedPreferences throws ClassCastException when a key holds another type, for example after
     * put(key, true) a call to get(key, 0).
     */
    override fun get(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)

    override fun get(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    override fun put(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun put(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun get(key: String, defaultValue: Long) = preferences.getLong(key, defaultValue)

    override fun put(key: String, value: Long) {
        preferences.edit().putLong(key, value).apply()
    }

    override fun remove(key: String) {
        // Later getters for this key return their default.
        preferences.edit().remove(key).apply()
    }
}
