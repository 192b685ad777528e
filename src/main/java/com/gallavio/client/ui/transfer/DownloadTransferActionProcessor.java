/*
 * Turns transfer view actions for downloads into side effects. An action can open the storage or
 * settings screen, pause or resume downloads, mark the download as forced, or retry pending
 * transfers. processAction wraps the work in an Observable that emits the same action object once
 * the side effect is done.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.dal.ForcedDownloadRepository;
import com.gallavio.transfer.ChangeSettingsIntent;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.GetStorageIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PendingTransferRetrier;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferActionProcessor;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.download.DownloadTransferControlRepository;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

public class DownloadTransferActionProcessor implements TransferActionProcessor {
    protected final DisplayManager displayManager;

    private final PendingTransferRetrier pendingTransferRetrier;

    public DownloadTransferActionProcessor(DisplayManager displayManager,
                                           PendingTransferRetrier pendingTransferRetrier) {
        this.displayManager = displayManager;
        this.pendingTransferRetrier = pendingTransferRetrier;
    }

    @NotNull
    @Override
    public Observable<Object> processAction(@NotNull Object action) {
        // fromCallable runs process only when something subscribes, and runs it again on each
        // subscription, so subscribing twice repeats the side effect.
        return Observable.fromCallable(() -> process(action));
    }

    /**
     * Checked in order with instanceof; an action that matches none of the types passes through
     * with no effect.
     */
    private Object process(Object intent) {
        if (intent instanceof GetStorageIntent) {
            displayManager.showScreen(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID);
        } else if (intent instanceof ChangeSettingsIntent) {
            displayManager.showScreen(Controller.ScreenID.SETTINGS_SCREEN_ID);
        } else if (intent instanceof PauseIntent) {
            // Pause and play go to the shared singleton control repository rather than an injected
            // one, and ForcePlayIntent likewise uses the ForcedDownloadRepository singleton.
            DownloadTransferControlRepository.getInstance().save(TransferControlStatus.Paused);
        } else if (intent instanceof PlayIntent) {
            DownloadTransferControlRepository.getInstance().save(TransferControlStatus.Playing);
        } else if (intent instanceof ForcePlayIntent) {
            ForcedDownloadRepository.getInstance().wasForced(true);
        } else if (intent instanceof RetryIntent) {
            pendingTransferRetrier.retry();
        }

        // Returns the incoming action itself, so subscribers see which action was handled.
        return intent;
    }
}
