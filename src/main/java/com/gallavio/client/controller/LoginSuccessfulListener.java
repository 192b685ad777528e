package com.gallavio.client.controller;

/**
 * Told by AuthenticationController when a login has completed.
 */
public interface LoginSuccessfulListener {

    void onLoginSuccessful();
}
