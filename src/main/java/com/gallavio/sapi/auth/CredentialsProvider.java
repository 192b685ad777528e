/*
 * Base for credential sources. Each subclass reports a numeric type through getCredType, and the
 * shared helpers turn that type into a display name or a yes/no check. Access and update methods
 * are declared for both basic and OAuth2 credentials, and each subclass decides which ones it
 * supports.
 */
package com.gallavio.sapi.auth;

public abstract class CredentialsProvider {

    /*
     * Credentials type
     */
    public static final int CRED_TYPE_NONE = -1;
    public static final int CRED_TYPE_BASIC = 0;
    public static final int CRED_TYPE_OAUTH2 = 1;

    private static final String BASIC_CREDENTIAL_NAME  = "Basic";
    private static final String OAUTH2_CREDENTIAL_NAME = "oAuth2";

    public abstract int getCredType();

    public String getCredName() {

        // Stays "Unknown" for CRED_TYPE_NONE or any value other than the two named types.
        String credName = "Unknown";

        switch (getCredType()) {

            case CRED_TYPE_BASIC:
                credName = BASIC_CREDENTIAL_NAME;
                break;

            case CRED_TYPE_OAUTH2:
                credName = OAUTH2_CREDENTIAL_NAME;
                break;

        }

        return credName;

    }

    public abstract void resetCredentials();
    public abstract BasicCredentials getBasicCredentials();
    public abstract OAuth2Credentials getOAuth2Credentials();
    public abstract void updateBasicCredentials(BasicCredentials credentials);
    public abstract void updatOAuth2Credentials(OAuth2Credentials credentials);

    public boolean isNoCredentials() {
        return getCredType() == CRED_TYPE_NONE;
    }

    public boolean isBasicCredentials() {
        return getCredType() == CRED_TYPE_BASIC;
    }

    public boolean isOAuth2Credentials() {
        return getCredType() == CRED_TYPE_OAUTH2;
    }

}
