package com.gallavio.client.controller;

/**
 * The server's SAPI version is not known yet: its system information has not been read.
 */
public class UnknownSapiVersionException extends Exception {

    public UnknownSapiVersionException() {
        super("Unknown SAPI version");
    }
}
