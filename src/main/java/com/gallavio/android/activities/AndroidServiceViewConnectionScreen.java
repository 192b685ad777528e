/*
 * Shows the account a service is connected as and disconnects the service on request. onCreate
 * looks up the service by its name extra and closes if it is unknown. Otherwise it fills the
 * account text and makes the button ask a yes/no question. A yes runs disconnect, which
 * disconnects on the server and refreshes the local service on the io scheduler, then returns the
 * result on the main thread.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MyConnectionsScreenController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.services.ExternalServiceHandler;
import com.gallavio.client.services.Service;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.RXUtils;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A connected service (SERVICE_VIEW_CONNECTION_SCREEN_ID, extra SERVICE_NAME_PARAM): the account it
 * is connected as, and a button that disconnects it. A disconnection ends the screen with
 * RESULT_OK and RESULT_ACCOUNT_DISCONNECTED.
 */
public class AndroidServiceViewConnectionScreen extends BaseScreenActivity {

    private Controller controller;
    /**
     * Set and null-checked in onCreate before any listener is wired, so disconnect always sees a
     * non-null service.
     */
    private Service service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_view_connection);
        controller = AppInitializer.i(getApplicationContext()).getController();
        Localization localization = controller.getLocalization();
        // Read with the same extra key as the settings screen uses.
        String serviceName = getIntent().getStringExtra(MyConnectionsScreenController.SERVICE_NAME_PARAM);
        service = controller.getExternalServices().getService(serviceName);
        if (service == null) {
            finish();
            return;
        }
        setTitle(service.getDisplayName());
        ((TextView) findViewById(R.id.service_view_connection_account)).setText(
                localization.getLanguage("service_view_connection_account")
                        .replace("${ACCOUNT}", String.valueOf(service.getAccountName())));
        // disconnect runs only on a yes answer; no action is given for no.
        findViewById(R.id.service_view_connection_disconnect).setOnClickListener(v ->
                controller.getDisplayManager().askYesNoQuestion(this,
                        localization.getLanguageWithService("service_disconnect_question", serviceName),
                        this::disconnect, null, 0));
    }

    private void disconnect() {
        // The name is read on the main thread before the background work begins.
        String serviceName = service.getServiceName();
        int progress = controller.getDisplayManager().showProgressDialog((Screen) this,
                controller.getLocalization().getLanguage("message_please_wait"));
        // The server disconnect comes first and the local refresh second. If the disconnect
        // throws, the refresh is skipped and the error path runs.
        disposables.add(Completable.fromAction(() -> {
                    new ExternalServiceHandler(controller, controller.getNetworkTaskExecutor(), -1, -1)
                            .disconnectService(serviceName);
                    controller.getExternalServices().refreshServiceSync(serviceName);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> controller.getDisplayManager().dismissProgressDialog((Screen) this, progress))
                .subscribe(() -> {
                    // The result marks that the account was disconnected, for the screen that
                    // started this one.
                    setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_ACCOUNT_DISCONNECTED", true));
                    finish();
                }, error -> {
                    // On failure the screen stays open and shows a generic error; no result is
                    // set.
                    RXUtils.LOG_ERROR.accept(error);
                    controller.getDisplayManager().showMessage(
                            controller.getLocalization().getLanguageGenericErrorWithContext("service_disconnect"));
                }));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID;
    }
}
