/*
 * Shared base for WhatsApp action fragments, built on a loop of intents in and states out. User
 * actions are pushed as WhatsAppViewIntent values into a PublishSubject, the WhatsAppViewModel is
 * given that stream, and every state it emits is passed to the subclass's render. Lifecycle order
 * matters: onCreateView creates the subject and pulls dependencies from CompositionRoot,
 * onViewCreated gets the view model and binds both directions, and onDestroyView and onDestroy
 * release the state subscription. It also provides helpers for toasts, a single progress dialog,
 * the connectivity check, and an optional bandwidth saver confirmation before an action.
 */
package com.gallavio.ui.whatsapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.BandwidthSaverController;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.platform.DialogManager;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;
import com.gallavio.whatsapp.ui.WhatsAppViewIntent;
import com.gallavio.whatsapp.ui.WhatsAppViewModel;
import com.gallavio.whatsapp.ui.WhatsAppViewState;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

public abstract class WhatsAppBaseActionView extends BasicFragment {

    private static final String TAG_LOG = WhatsAppBaseActionView.class.getSimpleName();

    /**
     * clear() in onDestroyView keeps the container usable for the next view. dispose() in
     * onDestroy ends it for good.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Replaced on each onCreateView. Until the first one, triggerIntent only logs. A
     * PublishSubject delivers only to its current subscribers, so intents pushed before anything
     * subscribes are dropped.
     */
    private PublishSubject<WhatsAppViewIntent> intentPublishSubject;
    /**
     * Non-null only while a dialog is shown, which stops a second dialog from stacking on the
     * first.
     */
    private DialogManager.ProgressDialogHandler progressHandler;

    private WhatsAppViewModel viewModel;

    private BandwidthSaverController bandwidthSaverController;
    private DialogManager dialogManager;
    private Configuration configuration;
    private DisplayManager displayManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before subclasses wire their click listeners, because they call super.onCreateView
        // first.
        intentPublishSubject = PublishSubject.create();
        injectDependencies();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The factory hands out CompositionRoot's WhatsAppViewModel and rejects any other class
        // with IllegalArgumentException. The provider keeps the instance for this fragment, so the
        // factory only runs when none is stored yet.
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                if (modelClass == WhatsAppViewModel.class) {
                    return (T) CompositionRoot.getWhatsAppViewModel();
                }
                throw new IllegalArgumentException("unknown model class " + modelClass);
            }
        }).get(WhatsAppViewModel.class);

        bind();
    }

    @Override
    public void onDestroyView() {
        // Drops the render subscription so no state reaches a destroyed view. A new view
        // subscribes again through bind.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    private void injectDependencies() {
        configuration = CompositionRoot.getConfiguration();
        dialogManager = CompositionRoot.getDialogManager();
        bandwidthSaverController = CompositionRoot.getBandwidthSaverController();
        displayManager = CompositionRoot.getDisplayManager();
    }

    private void bind() {
        // Errors on the state stream are logged through RXUtils.LOG_ERROR and do not crash. The
        // subject passed to processIntents is the one from the latest onCreateView.
        disposables.add(viewModel.states().subscribe(this::render, RXUtils.LOG_ERROR));
        viewModel.processIntents(intents());
    }

    public Observable<WhatsAppViewIntent> intents() {
        return intentPublishSubject;
    }

    protected void triggerIntent(WhatsAppViewIntent intent) {
        // intentPublishSubject is null before the first onCreateView. In that case the intent is
        // logged as an error and discarded, not thrown.
        if (intentPublishSubject != null) {
            intentPublishSubject.onNext(intent);
        } else {
            Log.error(TAG_LOG,
                    () -> "Cannot trigger intent because PublishSubject is null");
        }
    }

    protected void showToastMessage(@StringRes int stringResource) {
        Toast.makeText(getActivity(), stringResource, Toast.LENGTH_LONG).show();
    }

    protected void dismissProgressDialog() {
        if (progressHandler != null) {
            progressHandler.dismiss();
            progressHandler = null;
        }
    }

    protected void showProgressDialog(String message) {
        // A second call while a dialog is open is ignored and keeps the first message, so repeated
        // "running" states show one dialog.
        if (progressHandler == null) {
            progressHandler = dialogManager.showProgressDialog(getActivity(), null, message);
        }
    }

    protected void close() {
        // Finishes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    protected abstract void render(WhatsAppViewState state);

    protected boolean isConnectedToInternet() {
        // Returns the display manager's answer and passes it the no-connection text to show.
        return displayManager.isConnectionAvailableOrDisplayMessage(getActivity(),
                getResources().getString(R.string.no_connection_toast));
    }

    protected void triggerActionAfterUserConfirmation(String message,
                                                      Runnable actionOnDeterminedResponse) {
        /*
         * If the Bandwidth Saver status is 1 and the saver is needed, the
         * Bandwidth Saver alert is shown before running the action
         */
        if (configuration.getBandwidthSaverStatus() == 1
                && bandwidthSaverController.isBandwidthSaverNeeded()) {

            // The alert has an empty title. Only the positive button runs the action, and the
            // negative button runs an empty lambda, so declining simply drops the action.
            dialogManager.showAlertDialog(getActivity(),
                    "",
                    message,
                    getResources().getString(R.string.whatsapp_action_positive_bws_button),
                    actionOnDeterminedResponse,
                    getResources().getString(R.string.whatsapp_action_negative_bws_button),
                    () -> {});
        } else {
            // Without the alert, the action runs right away on the caller's thread.
            actionOnDeterminedResponse.run();
        }
    }

}
