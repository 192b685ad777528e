package com.gallavio.client.ui;

/**
 * The screen where the user enters the server address and the credentials of his account.
 */
public interface AccountScreen extends Screen {

    String getServerUrl();

    void setServerUrl(String serverUrl);

    String getUsername();

    void setUsername(String username);

    String getPassword();

    void setPassword(String password);

    /**
     * Leaves this screen for the next one of the startup flow, once the login has succeeded.
     */
    void goToNextScreen();
}
