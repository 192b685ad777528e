/*
 * Shows or hides the face-recognition sections of a suggestion row according to the face feature's
 * status, and lets the user turn that feature on. Status lookups and activation progress become
 * `State` values pushed into one serialized subject. A single subscription, made in the
 * constructor, starts from HIDDEN, drops repeated states and applies each one on the main thread.
 * Applying a state hides every section, then shows the container and the one matching section. The
 * enable button and the consent dialog both lead to `proceedActivation`, which emits ACTIVATING
 * and re-reads the feature once activation succeeds or fails.
 */
package com.gallavio.android.fragments;

import android.view.View;
import android.widget.Button;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.FaceView;
import com.gallavio.dal.FaceFeatureCompat;
import com.gallavio.features.model.Feature;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

class FaceOriginThumbSuggestionRow extends OriginThumbSuggestionRow implements FaceView {

    private String TAG_LOG = FaceOriginThumbSuggestionRow.class.getSimpleName();

    /**
     * Serialized so that states emitted from the io-thread lookup in updateUi and from main-thread
     * handlers reach the subscriber one at a time. A PublishSubject does not replay, so anything
     * emitted before the constructor subscribes is lost.
     */
    Subject<State> faceStateSubject = PublishSubject.<State>create().toSerialized();


    /**
     * Construct a thumb suggestion row
     *
     * @param container        the view that will hold the whole suggestion item (extra labels excluded)
     * @param labelsOrigin     the Labels.Origin
     * @param refreshCallback  the callback that is called when the refresh button is pressed
     * @param plugin           the source plugin
     * @param screen           the screen used to show dialogs
     */
    public FaceOriginThumbSuggestionRow(View container, String labelsOrigin, View.OnClickListener refreshCallback, SourcePlugin plugin, Screen screen) {
        super(container, labelsOrigin, refreshCallback, plugin, screen);
        // Must run before anything is emitted, since the subject keeps no values for late
        // subscribers.
        initFaceViewStateMagic();

        Button enable = (Button) container.findViewById(R.id.btn_enable_face);
        // The button starts activation directly, without showing the consent dialog.
        enable.setOnClickListener(v -> proceedActivation());

    }

    protected void proceedActivation() {
        // When this check returns false, no state is emitted and activation is not started.
        if (Controller.getInstance().getDisplayManager().isConnectionAvailableOrDisplayMessage()) {
            // Emitted before the request so the enabling spinner shows while activation is
            // pending.
            faceStateSubject.onNext(State.ACTIVATING);
            new FaceFeatureCompat()
                    .activateFaceFeature()
                    .subscribe(() -> {
                        // On success the state is derived again from the feature. For example, an
                        // ACTIVE status with no FACE labels yet becomes IMPORT_IN_PROGRESS.
                        updateUi();
                    }, e -> {
                        onActivationError();
                    });
        }
    }

    private void onActivationError() {
        // Refreshes first so the row leaves the ACTIVATING spinner, then shows the error text.
        updateUi();
        Controller.getInstance().getDisplayManager().showMessage(
                Controller.getInstance().getLocalization().getLanguage("enable_face_recognition_error_enabling"));
    }

    /**
     * state selection logic for the FaceView
     * see State enum for more info
     */
    private void initFaceViewStateMagic() {
        // startWith gives the row an initial HIDDEN state. distinctUntilChanged skips repeats, so
        // emitting SHOW_FACES twice in a row updates the views once. observeOn moves setState to
        // the main thread because it changes view visibility.
        faceStateSubject
                .startWith(State.HIDDEN)
                .distinctUntilChanged()
                .doOnNext(s -> Log.debug(TAG_LOG, "face state changed: " + s))
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(
                        this::setState,
                        RXUtils.LOG_ERROR
                );

    }

    @Override
    public void setState(State newState) {
        // Every case first calls hideAll, so at most one section is visible at a time. A State
        // value not listed here changes nothing.
        switch (newState) {
            case HIDDEN:
                hideAll();
                break;
            case SHOW_FACES:
                hideAll();
                showContainer(true);
                showFacesContainer(true);
                break;
            case NOT_ACCEPTED:
                hideAll();
                showContainer(true);
                showNotAccepted(true);
                break;
            case IMPORT_IN_PROGRESS:
                hideAll();
                showContainer(true);
                showInProgress(true);
                break;
            case ACTIVATING:
                hideAll();
                showContainer(true);
                showActivating(true);
                break;
        }
    }

    private void hideAll() {
        showContainer(false);
        showFacesContainer(false);
        showNotAccepted(false);
        showInProgress(false);
        showActivating(false);
    }

    private void showActivating(boolean show) {
        containerView.findViewById(R.id.faces_enabling_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showInProgress(boolean show) {
        containerView.findViewById(R.id.faces_import_in_progress).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showNotAccepted(boolean show) {
        containerView.findViewById(R.id.faces_call_to_action_enable).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showFacesContainer(boolean show) {
        containerView.findViewById(R.id.faces_recycler_view_with_title).setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    protected void updateUi() {
        // The lookup runs on the io scheduler. Its mapped states go into the shared subject, which
        // also drops repeats across separate updateUi calls.
        new FaceFeatureCompat()
                .getFaceFeature()
                .map(this::toState)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        faceStateSubject::onNext,
                        RXUtils.LOG_ERROR);
    }

    private State toState(Feature feature) {
        // A missing status is logged and mapped to HIDDEN rather than failing the switch.
        if (feature.getStatus() == null) {
            Log.error(TAG_LOG, "no status in feature, hiding the view");
            return State.HIDDEN;
        }

        switch (feature.getStatus()) {
            case ACTIVATABLE:
                return State.NOT_ACCEPTED;

            case ACTIVATING:
                return State.IMPORT_IN_PROGRESS;

            case ACTIVE:
                // An ACTIVE feature still counts as importing until the plugin has labels of
                // origin FACE.
                if (sourcePlugin.hasLabelsWithOrigin(Labels.Origin.FACE)) {
                    return State.SHOW_FACES;
                } else {
                    return State.IMPORT_IN_PROGRESS;
                }
            default:
                return State.HIDDEN;

        }

    }

    /**
     * Builds all the dialog texts up front. Yes confirms and starts activation, while Later shows
     * a message and refreshes the row. Nothing is shown when `screen` is null.
     */
    void showFaceConsentDialog() {
        DialogManager dialogManager = PlatformFactory.getDialogManager();

        String title = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_dialog_title");
        String message = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_dialog_message");
        String yes = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_dialog_ok");
        String later = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_dialog_later");
        String consentText = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_enabling");
        String consentLaterMessage = Controller.getInstance().getLocalization().getLanguage("enable_face_consent_later");

        Runnable onYesPressed = () -> {
            Controller.getInstance().getDisplayManager().showMessage(consentText);
            proceedActivation();
        };

        Runnable onLaterPressed = () -> {
            Controller.getInstance().getDisplayManager().showMessage(consentLaterMessage);
            updateUi();
        };
        if (screen != null) {
            // onLaterPressed is passed both as the Later action and as the final callback, so both
            // paths show the same message and refresh.
            dialogManager.showAlertDialog(screen, title, message, yes, onYesPressed, later, onLaterPressed, null, null, onLaterPressed);
        }
    }
}
