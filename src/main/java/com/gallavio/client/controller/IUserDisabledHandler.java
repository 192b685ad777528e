package com.gallavio.client.controller;

/**
 * Reacts when the server answers that the user's account is disabled.
 */
public interface IUserDisabledHandler {

    void handleUserDisabled();
}
