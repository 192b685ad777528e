package com.gallavio.sapi.exceptions;

import java.io.IOException;

/**
 * The server answered 402: the account has no active plan for this call.
 */
public class PaymentRequiredException extends IOException {

    public PaymentRequiredException() {
        super("Payment required");
    }
}
