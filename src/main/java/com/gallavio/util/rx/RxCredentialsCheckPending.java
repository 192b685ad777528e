package com.gallavio.util.rx;

import com.gallavio.client.controller.Controller;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * The configuration's "credentials check pending" flag as a stream. The configuration sends no
 * message when the flag changes (login clears it, a failed login or a logout sets it), so the flag
 * is read at subscription and then once a second; only changes are emitted.
 */
public final class RxCredentialsCheckPending {

    private static final long POLL_PERIOD_SECONDS = 1;

    private RxCredentialsCheckPending() {
    }

    public static Observable<Boolean> observe() {
        return Observable.interval(0, POLL_PERIOD_SECONDS, TimeUnit.SECONDS)
                .map(tick -> Controller.getInstance().getConfiguration().isCredentialsCheckPending())
                .distinctUntilChanged();
    }
}
