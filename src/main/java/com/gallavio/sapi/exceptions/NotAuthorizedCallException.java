package com.gallavio.sapi.exceptions;

import java.io.IOException;

/**
 * A SAPI call refused for its credentials: 401 (UNKNOWN, a re-login may help) or 403
 * (DISABLED_USER, the account is disabled).
 */
public class NotAuthorizedCallException extends IOException {

    public enum NotAuthorizedReason {
        UNKNOWN,
        DISABLED_USER
    }

    private final NotAuthorizedReason reason;

    public NotAuthorizedCallException(NotAuthorizedReason reason) {
        super("Not authorized: " + reason);
        this.reason = reason;
    }

    public NotAuthorizedReason getReason() {
        return reason;
    }
}
