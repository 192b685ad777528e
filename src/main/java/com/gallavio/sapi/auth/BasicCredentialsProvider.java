/*
 * Wraps one mutable BasicCredentials object as a basic-type credentials provider. Only the basic
 * getter and update work; the OAuth2 getter and update throw UnsupportedOperationException.
 */
package com.gallavio.sapi.auth;

public class BasicCredentialsProvider extends CredentialsProvider {

    private BasicCredentials basicCredentials;

    public BasicCredentialsProvider(BasicCredentials basicCredentials) {
        this.basicCredentials = basicCredentials;
    }

    public int getCredType() {
        return CRED_TYPE_BASIC;
    }

    public BasicCredentials getBasicCredentials() {
        return basicCredentials;
    }

    @Override
    public OAuth2Credentials getOAuth2Credentials() {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public void updateBasicCredentials(BasicCredentials credentials) {
        basicCredentials = credentials;
    }

    @Override
    public void updatOAuth2Credentials(OAuth2Credentials credentials) {
        throw new UnsupportedOperationException("not implemented yet");
    }

    @Override
    public void resetCredentials() {
        // Blanks the stored object in place rather than replacing it, so any other holder of the
        // same instance also sees empty values. credentialsInfo is left unchanged.
        basicCredentials.setUsername("");
        basicCredentials.setPassword("");
    }

}
