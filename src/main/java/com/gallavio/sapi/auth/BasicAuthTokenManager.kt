/*
 * Implements TokenManager by getting a new token from the provider and saving it in the store;
 * reads and resets go straight to the store.
 */
package com.gallavio.sapi.auth

import okhttp3.Interceptor

class BasicAuthTokenManager(
        private val basicTokenProvider: BasicTokenProvider,
        private val basicTokenStore: BasicTokenStore) : TokenManager {

    override fun isTokenToBeUsedOnlyDuringLogin(): Boolean = true

    override fun refreshAndSaveToken(chain: Interceptor.Chain?) {
        try {
            val token = basicTokenProvider.newToken
            basicTokenStore.save(token)
        } catch (e: Exception) {
            // Any failure from the provider or the store is rethrown as RefreshTokenExpired, so
            // callers handle one exception type.
            throw TokenManager.RefreshTokenExpired(e)
        }

    }

    override fun retrieveToken(): String? {
        return basicTokenStore.read()
    }

    override fun resetCurrentCredentials() {
        basicTokenStore.reset()
    }
}
