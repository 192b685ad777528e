package com.gallavio.client.controller.logout;

/**
 * Told by LogoutHandler after a logout caused by invalid credentials.
 */
public interface IInvalidCredentialsLogoutListener {

    void onInvalidCredentialsLogout();
}
