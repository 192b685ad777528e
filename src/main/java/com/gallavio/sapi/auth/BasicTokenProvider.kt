/*
 * Supplies a fresh token string for BasicAuthTokenManager to store.
 */
package com.gallavio.sapi.auth

interface BasicTokenProvider {
    @get:Throws(TokenManager.RefreshTokenExpired::class)
    val newToken: String
}
