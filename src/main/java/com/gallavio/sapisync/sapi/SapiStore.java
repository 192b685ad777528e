package com.gallavio.sapisync.sapi;

/**
 * The SAPI session of the process: the validation key the last login answered with, which the
 * authenticator interceptor adds to every other call. A new login or a logout resets it.
 */
public class SapiStore {

    private static final SapiStore instance = new SapiStore();

    private String validationKey;

    public static SapiStore getInstance() {
        return instance;
    }

    public synchronized String getValidationKey() {
        return validationKey;
    }

    public synchronized void updateValidationKey(String validationKey) {
        this.validationKey = validationKey;
    }

    public synchronized void reset() {
        validationKey = null;
    }
}
