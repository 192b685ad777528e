/*
 * Turns transfer view actions for uploads into side effects. It handles the same action types as
 * the download processor, but with injected control and forced-status repositories. The
 * get-storage action shows the promoted-plan screen when a promoted plan exists and the
 * subscription screen otherwise. Settings and promoted plan are opened together with the home
 * screen. processAction defers the work into an Observable that emits the same action once it has
 * been handled.
 */
package com.gallavio.client.ui.transfer;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SubscriptionHelper;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.dal.PromotedPlanRepository;
import com.gallavio.functional.Optional;
import com.gallavio.transfer.ChangeSettingsIntent;
import com.gallavio.transfer.ForcePlayIntent;
import com.gallavio.transfer.ForcedUploadRepository;
import com.gallavio.transfer.GetStorageIntent;
import com.gallavio.transfer.PauseIntent;
import com.gallavio.transfer.PendingTransferRetrier;
import com.gallavio.transfer.PlayIntent;
import com.gallavio.transfer.RetryIntent;
import com.gallavio.transfer.TransferActionProcessor;
import com.gallavio.transfer.TransferControlStatus;
import com.gallavio.transfer.UploadTransferControlRepository;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UploadTransferActionProcessor implements TransferActionProcessor {
    protected final DisplayManager displayManager;

    protected final PendingTransferRetrier pendingTransferRetrier;

    private final UploadTransferControlRepository uploadTransferControlRepository;

    private final ForcedUploadRepository forcedUploadRepository;

    /**
     * Both collaborators get defaults at construction and can be replaced through the setters
     * below, which must happen before an action is processed for the replacement to take effect.
     */
    private SubscriptionHelper subscriptionHelper = SubscriptionHelper.getNewInstance();
    private PromotedPlanRepository promotedPlanRepository = new PromotedPlanRepository();

    public UploadTransferActionProcessor(DisplayManager displayManager, PendingTransferRetrier pendingTransferRetrier,
                                         UploadTransferControlRepository uploadTransferControlRepository, ForcedUploadRepository forcedUploadRepository) {
        this.displayManager = displayManager;
        this.pendingTransferRetrier = pendingTransferRetrier;
        this.uploadTransferControlRepository = uploadTransferControlRepository;
        this.forcedUploadRepository = forcedUploadRepository;
    }

    /**
     * Protected, unlike setSubscriptionHelper, so only subclasses and same-package code can swap
     * the repository.
     */
    protected void setPromotedPlanRepository(PromotedPlanRepository promotedPlanRepository) {
        this.promotedPlanRepository = promotedPlanRepository;
    }

    public void setSubscriptionHelper(SubscriptionHelper subscriptionHelper) {
        this.subscriptionHelper = subscriptionHelper;
    }

    @NotNull
    @Override
    public Observable<Object> processAction(@NotNull Object action) {
        // The side effects run only on subscription and again for each new subscriber.
        return Observable.fromCallable(() -> process(action));
    }

    /**
     * Actions are tested in order; unmatched actions are returned with no effect.
     */
    private Object process(Object intent) {
        if (intent instanceof GetStorageIntent) {
            handleGetStorageIntent();
        } else if (intent instanceof ChangeSettingsIntent) {
            // Home comes first in the list, with settings after it, and the whole list is handed
            // to showScreen in one call.
            List<Controller.ScreenID> screenIDs = new ArrayList<>();
            screenIDs.add(Controller.ScreenID.HOME_SCREEN_ID);
            screenIDs.add(Controller.ScreenID.SETTINGS_SCREEN_ID);
            displayManager.showScreen(screenIDs);
        } else if (intent instanceof PauseIntent) {
            uploadTransferControlRepository.save(TransferControlStatus.Paused);
        } else if (intent instanceof PlayIntent) {
            uploadTransferControlRepository.save(TransferControlStatus.Playing);
        } else if (intent instanceof ForcePlayIntent) {
            // Records that the user forced the upload; which repository this writes to is chosen
            // by the constructor's caller.
            forcedUploadRepository.wasForced(true);
        } else if (intent instanceof RetryIntent) {
            pendingTransferRetrier.retry();
        }

        // Emits the action itself so subscribers can tell which action was processed.
        return intent;
    }

    private void handleGetStorageIntent() {
        // blockingGet waits on the thread that subscribed to processAction; a non-null plan opens
        // home plus the promoted-plan screen, otherwise the generic subscription screen opens with
        // an empty Optional.
        if (promotedPlanRepository.getPromotedPlanImmediate().blockingGet() != null) {
            List<Controller.ScreenID> screenIDs = new ArrayList<>();
            screenIDs.add(Controller.ScreenID.HOME_SCREEN_ID);
            screenIDs.add(Controller.ScreenID.PROMOTED_PLAN_SCREEN_ID);
            displayManager.showScreen(screenIDs);
        } else {
            subscriptionHelper.showSubscriptionScreen(Optional.empty());
        }
    }
}
