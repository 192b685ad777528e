package com.gallavio.client.controller;

/**
 * A step that accepts the terms and conditions for the user who has just signed in.
 */
public interface AcceptTermsAndConditionsTaskI {

    enum Result {
        ACCEPTED,
        USER_DELETED,
        FAILED
    }

    Result run();
}
