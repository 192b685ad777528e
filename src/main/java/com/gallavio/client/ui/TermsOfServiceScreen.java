package com.gallavio.client.ui;

/**
 * The Terms of Service screen interface
 */
public interface TermsOfServiceScreen extends Screen {

    /**
     * Proceeds to the screen following the current one.
     */
    void goToNextScreen();

    /**
     * This method will update the terms of use widgets
     */
    void updateTermsOfUse();

    void finish();

    /**
     * Key name shared by implementations. Interface fields are implicitly public, static and
     * final.
     */
    String SIGNUP_ON_ACCEPT = "signup_on_accept";
}
