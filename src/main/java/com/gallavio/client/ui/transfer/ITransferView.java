/*
 * Contract for a transfer view that emits user intents and binds itself, with a shared throttle
 * setting for notifications.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.transfer.TransferViewIntent;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public interface ITransferView {
    TimeUnit THROTTLE_TIME_UNIT_FOR_NOTIFICATION = TimeUnit.MILLISECONDS;
    /**
     * Read together with the unit above, this means a window of 500 milliseconds.
     */
    int THROTTLE_INTERVAL_FOR_NOTIFICATION = 500;

    Observable<TransferViewIntent> intents();
    Disposable bind();
}
