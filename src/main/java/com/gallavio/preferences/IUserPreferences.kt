/*
 * Contract for typed key-value user settings, where the type of the default value passed to a
 * getter selects which overload runs.
 */
package com.gallavio.preferences

interface IUserPreferences {
    fun get(key: String, defaultValue: String): String
    operator fun get(key: String, defaultValue: Int): Int
    operator fun get(key: String, defaultValue: Boolean): Boolean
    operator fun get(key: String, defaultValue: Long): Long
    fun put(key: String, value: String)
    fun put(key: String, value: Int)
    fun put(key: String, value: Boolean)
    fun put(key: String, value: Long)
    fun remove(key: String)
}
