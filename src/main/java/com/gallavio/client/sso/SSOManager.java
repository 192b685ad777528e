package com.gallavio.client.sso;

/**
 * The classes of the SSO module, which ships separately from the app: its OAuth2 authenticator
 * and its logout screen, found by name. Without the module they are not found, and callers fall
 * back to the app's own sign-in and logout.
 */
public class SSOManager {

    private static final String OAUTH2_AUTHENTICATOR_CLASS = "com.gallavio.client.sso.SSOOAuth2Authenticator";
    private static final String LOGOUT_ACTIVITY_CLASS = "com.gallavio.client.sso.SSOLogoutActivity";

    public static SSOManager getNewInstance() {
        return new SSOManager();
    }

    public Class<?> getOAuth2AuthenticatorClass() throws ClassNotFoundException {
        return Class.forName(OAUTH2_AUTHENTICATOR_CLASS);
    }

    public Class<?> getLogoutActivityClass() throws ClassNotFoundException {
        return Class.forName(LOGOUT_ACTIVITY_CLASS);
    }
}
