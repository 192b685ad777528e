package com.gallavio.domain.oauth;

/**
 * Gives the URL of the OAuth2 authorization page that starts the authorization-code flow.
 */
public interface AuthorizationCodeRequestUrlProvider {

    /**
     * @return the URL to load, or null or empty when there is none
     */
    String getAuthorizationCodeRequestUrl();
}
