/*
 * Discards or restores the picture of the day in two stores at once: PicOfTheDayManager and the
 * local POTD repository. When either store reports a change, it sends an update message over the
 * Bus. discardWithUndo discards immediately and then posts a snackbar on the main thread whose
 * action undoes the discard. discardWithQuestion asks an OK/Cancel question first, discards only
 * on confirmation, and then runs the caller's callback. Errors from these reactive chains go to
 * RXUtils.LOG_ERROR.
 */
package com.gallavio.android.controller.picoftheday;

import android.os.Handler;
import android.os.Looper;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.PicOfTheDayUpdateUIMessage;
import com.gallavio.client.controller.picoftheday.PicOfTheDayManager;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.firsthighlight.LocalPOTDRepository;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.util.bus.Bus;

import io.reactivex.Single;

public class PicOfTheDayDiscardController {

    private static final String TAG_LOG = "PicOfTheDayDiscardController";

    private final Screen screen;
    private final PicOfTheDayManager picOfTheDayManager;
    private final LocalPOTDRepository localPOTDRepository;
    private final DisplayManager displayManager;

    /**
     * The constructor is private, so this factory is the only way to create an instance from
     * outside; it wires in the production dependencies.
     */
    public static PicOfTheDayDiscardController getNewInstance(Screen screen) {
        return new PicOfTheDayDiscardController(
                screen,
                PicOfTheDayManager.getNewInstance(),
                CompositionRoot.getLocalPOTDRepository(),
                Controller.getInstance().getDisplayManager());
    }

    private PicOfTheDayDiscardController(
            Screen screen,
            PicOfTheDayManager picOfTheDayManager,
            LocalPOTDRepository localPOTDRepository,
            DisplayManager displayManager
    ) {
        this.screen = screen;
        this.picOfTheDayManager = picOfTheDayManager;
        this.localPOTDRepository = localPOTDRepository;
        this.displayManager = displayManager;
    }

    private void sendMessageToUpdateUI() {
        // The update message goes on the shared Bus; each subscriber decides how to refresh
        // itself.
        Bus.getInstance().sendMessage(new PicOfTheDayUpdateUIMessage());
    }

    public void discardWithUndo() {
        // The snackbar, which carries the undo action, is shown only when at least one store
        // actually discarded something.
        getDiscardSingle()
                .doAfterSuccess(discarded -> { if (discarded) showSnackbarForDiscardOperation(); })
                .subscribe(RXUtils.doNothing(), RXUtils.LOG_ERROR);
    }

    private Single<Boolean> getDiscardSingle() {
        // zip subscribes to both sources and waits for both results. The combined value is true if
        // either store discarded; for example, manager false and repository true gives true. If
        // either source fails, the zipped Single fails and no update message is sent.
        return Single.zip(
                picOfTheDayManager.discardPicOfTheDayAsync(),
                localPOTDRepository.discard(),
                (b1, b2) -> b1 || b2
        ).doAfterSuccess(wasDiscarded -> { if (wasDiscarded) sendMessageToUpdateUI(); });
    }

    public void discardWithQuestion(Runnable onDiscarded) {
        String question = Controller
                .getInstance()
                .getLocalization()
                .getLanguage("pic_of_the_day_discard_question");
        // Nothing is discarded until the user confirms, and onDiscarded runs only if a store
        // reported a discard.
        Runnable onConfirm = () -> getDiscardSingle()
                .doAfterSuccess(wasDiscarded -> { if (wasDiscarded) onDiscarded.run(); })
                .subscribe(RXUtils.doNothing(), RXUtils.LOG_ERROR);
        // A null cancel action means cancelling does nothing.
        displayManager.askOkCancelQuestion(screen, question, onConfirm, null, 0L);
    }

    private Single<Boolean> getUndiscardSingle() {
        return Single.zip(
                picOfTheDayManager.undiscardPicOfTheDayAsync(),
                localPOTDRepository.undiscard(),
                (b1, b2) -> b1 || b2
        ).doAfterSuccess(wasUndiscarded -> { if (wasUndiscarded) sendMessageToUpdateUI(); });
    }

    private void showSnackbarForDiscardOperation() {
        // The work is posted to the main looper because the snackbar is UI work, while the success
        // callback runs on whatever thread the Single emits on.
        runActionOnUiThread(() -> {
            try {
                DisplayManager displayManager =
                        Controller.getInstance().getDisplayManager();
                String message = Controller.getInstance()
                                .getLocalization()
                                .getLanguage("pic_of_the_day_discarded");
                String actionDescription = Controller.getInstance()
                        .getLocalization()
                        .getLanguage("pic_of_the_day_undo_action");
                // Each tap on the undo action subscribes a fresh undiscard chain.
                Runnable action = () -> getUndiscardSingle().subscribe(
                        RXUtils.doNothing(), RXUtils.LOG_ERROR
                );
                displayManager.showSnackBar(screen, message, actionDescription, action, null);
            } catch (Exception e) {
                Log.error(
                        TAG_LOG,
                        () -> "Error handling the snackbar for discarding the pic of the day",
                        e
                );
            }
        });
    }

    private void runActionOnUiThread(Runnable action) {
        // A new Handler is created per call. post queues the action at the end of the main message
        // queue, so it runs later even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }
}
