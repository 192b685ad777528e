/*
 * Download-side intent handling: pause and play set the status of the DownloadControl singleton,
 * force-play sets the ForceDownloadFlag singleton, and retry uses the injected TransferRetrier.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.ui.DisplayContext;
import com.gallavio.dal.ForceDownloadFlag;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.TransferIntentInterceptor;
import com.gallavio.transfer.TransferRetrier;
import com.gallavio.transfer.download.DownloadControl;

import io.reactivex.Observable;

public class TransferIntentHandler implements TransferIntentInterceptor {

    private final TransferRetrier transfers;

    public TransferIntentHandler(DisplayContext context,
                                 TransferRetrier transfers) {
        this.transfers = transfers;
    }


    /**
     * Both singletons are fetched on each call; any intent of another type passes through
     * unchanged.
     */
    private Object applyIntent(Object intent) {
        if (intent instanceof PauseIntent) {
            DownloadControl.getInstance().setStatus(TransferControlStatus.Paused);
        } else if (intent instanceof PlayIntent) {
            DownloadControl.getInstance().setStatus(TransferControlStatus.Playing);
        } else if (intent instanceof ForcePlayIntent) {
            ForceDownloadFlag.getInstance().setForced(true);
        } else if (intent instanceof RetryIntent) {
            this.transfers.retry();
        }
        return intent;
    }

    @Override
    public Observable<Object> intercept(Object intent) {
        // The action runs only on subscription and again on each further subscription, and the
        // same intent is emitted afterwards.
        return Observable.fromCallable(() -> applyIntent(intent));
    }
}
