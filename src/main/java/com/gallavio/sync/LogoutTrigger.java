package com.gallavio.sync;

import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.util.bus.BusMessage;

/**
 * Asks the logout handler, through the bus, to sign the user out for the given cause.
 */
public class LogoutTrigger extends BusMessage {

    private final AuthenticatorInterceptorInterfaces.LogoutHandler.Cause cause;

    public LogoutTrigger(AuthenticatorInterceptorInterfaces.LogoutHandler.Cause cause) {
        this.cause = cause;
    }

    public AuthenticatorInterceptorInterfaces.LogoutHandler.Cause getCause() {
        return cause;
    }
}
