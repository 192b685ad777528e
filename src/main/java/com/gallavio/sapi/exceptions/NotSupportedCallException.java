package com.gallavio.sapi.exceptions;

import java.io.IOException;

/**
 * The server does not know the SAPI call (404 or 501).
 */
public class NotSupportedCallException extends IOException {

    public NotSupportedCallException() {
        super("SAPI call not supported");
    }
}
