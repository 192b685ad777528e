/*
 * Holds the token that BasicAuthTokenManager saves, reads back and resets.
 */
package com.gallavio.sapi.auth

interface BasicTokenStore {
    fun read(): String?

    fun save(token: String)

    fun reset()
}
