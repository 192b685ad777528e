package com.gallavio.sync;

import com.gallavio.sapi.network.interceptor.AuthenticatorInterceptorInterfaces;
import com.gallavio.util.bus.BusMessage;

/**
 * Asks for a logout: posted on the bus by the SAPI client and the login run, handled by
 * LogoutHandler according to its cause.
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
