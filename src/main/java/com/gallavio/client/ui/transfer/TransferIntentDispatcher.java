/*
 * Turns user transfer intents into actions on the injected objects: pause and play set the
 * TransferControl status, force-play sets the forced flag, and retry calls the TransferRetrier.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.ui.DisplayContext;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferIntentInterceptor;
import com.gallavio.transfer.TransferControl;
import com.gallavio.transfer.ForceTransferFlag;
import com.gallavio.transfer.TransferRetrier;

import io.reactivex.Observable;

public class TransferIntentDispatcher implements TransferIntentInterceptor {
    protected final TransferRetrier transfers;

    private final TransferControl transferControl;
    private final ForceTransferFlag forcePlayer;

    public TransferIntentDispatcher(DisplayContext context,
                                    TransferRetrier transfers,
                                    TransferControl transferControl,
                                    ForceTransferFlag forcePlayer) {
        this.transfers = transfers;
        this.transferControl = transferControl;
        this.forcePlayer = forcePlayer;
    }


    /**
     * Checks run in order and the first matching type wins; any other intent is returned unchanged
     * with no effect.
     */
    private Object applyIntent(Object intent) {
        if (intent instanceof PauseIntent) {
            this.transferControl.setStatus(TransferControlStatus.Paused);
        } else if (intent instanceof PlayIntent) {
            this.transferControl.setStatus(TransferControlStatus.Playing);
        } else if (intent instanceof ForcePlayIntent) {
            this.forcePlayer.setForced(true);
        } else if (intent instanceof RetryIntent) {
            this.transfers.retry();
        }
        return intent;
    }

    @Override
    public Observable<Object> intercept(Object intent) {
        // fromCallable defers the action until subscription, and each subscription applies it
        // again before emitting the same intent object.
        return Observable.fromCallable(() -> applyIntent(intent));
    }
}
