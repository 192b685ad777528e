/*
 * Reports an HTTP 503 answer as an IOException, alongside ordinary I/O failures.
 */
package com.gallavio.sapi.exceptions;

import java.io.IOException;

/**
 * The server answered 503.
 */
public class ServiceUnavailableException extends IOException {

    public ServiceUnavailableException() {
        super("Service unavailable");
    }
}
