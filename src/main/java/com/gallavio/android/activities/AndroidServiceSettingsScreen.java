/*
 * Shows one service's connect or import settings and saves the chosen import sources. showService
 * decides between connect mode and import mode and builds a checkbox per supported source, each
 * tagged with the source's name. When the authenticator comes back with RESULT_OK, refreshService
 * fetches the service from the server, stores it, and shows it again. save sends the checked
 * sources through ExternalServiceHandler on the io scheduler, refreshes the service, and only then
 * sets the result and closes.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavio.android.AppInitializer;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MyConnectionsScreenController;
import com.gallavio.client.controller.ServiceConnectController;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.services.ExternalServiceHandler;
import com.gallavio.client.services.Service;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.RXUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

/**
 * The settings of a service (SERVICE_SETTINGS_SCREEN_ID, extra SERVICE_NAME_PARAM): a service that
 * is not connected offers to connect it (its authenticator screen); a connected one lists the
 * sources it can import, and saving them ends the screen with RESULT_OK, RESULT_IMPORT_ACTIVATED
 * (whether it imports any) and RESULT_IMPORT_SERVICE.
 */
public class AndroidServiceSettingsScreen extends BaseScreenActivity {

    private Controller controller;
    private String serviceName;
    /**
     * Set by showService. The connect button reads it at click time, so it uses whichever service
     * was shown last.
     */
    private Service service;
    /**
     * One box per supported source of the shown service. Each tag holds the raw source name that
     * save sends; the box text is only the localized label.
     */
    private final Vector<CheckBox> sourceBoxes = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_service_settings);
        controller = AppInitializer.i(getApplicationContext()).getController();
        serviceName = getIntent().getStringExtra(MyConnectionsScreenController.SERVICE_NAME_PARAM);
        // The listener reads the service field when clicked rather than capturing it now, so it
        // sees the service as showService last set it.
        findViewById(R.id.service_settings_connect).setOnClickListener(v ->
                new ServiceConnectController(this, service, controller).connect());
        findViewById(R.id.service_settings_save).setOnClickListener(v -> save());
        showService(controller.getExternalServices().getService(serviceName));
    }

    private void showService(Service service) {
        // A service not found locally closes the screen. A refresh can't pass null here, because
        // refreshService fails instead.
        if (service == null) {
            finish();
            return;
        }
        this.service = service;
        Localization localization = controller.getLocalization();
        setTitle(service.getDisplayName());
        // Authorization decides everything shown: the connect button or the save button, the
        // message, and whether any source boxes exist.
        boolean connected = service.getIsAuthorized();
        findViewById(R.id.service_settings_connect).setVisibility(connected ? View.GONE : View.VISIBLE);
        findViewById(R.id.service_settings_save).setVisibility(connected ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.service_settings_message)).setText(localization.getLanguageWithService(
                connected ? "service_settings_import_title" : "service_settings_connect_message", serviceName));
        LinearLayout sources = findViewById(R.id.service_settings_sources);
        // Views and boxes are cleared before the rebuild, so showing the service again after
        // connecting leaves no duplicate boxes.
        sources.removeAllViews();
        sourceBoxes.clear();
        // With no supported sources there are no boxes. save then sends an empty list and reports
        // RESULT_IMPORT_ACTIVATED as false.
        if (connected && service.getSupportedSources() != null) {
            for (String source : service.getSupportedSources()) {
                CheckBox box = new CheckBox(this);
                box.setTag(source);
                box.setText(localization.getLanguageWithSource("service_settings_import_source", source));
                box.setChecked(service.getIsSourceImported(source));
                sources.addView(box);
                sourceBoxes.add(box);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful authorization triggers a refresh; a cancelled one leaves the screen as
        // it was. A failed refresh is only logged.
        if (requestCode == ServiceConnectController.SERVICE_AUTH_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            disposables.add(refreshService()
                    .subscribe(this::showService, RXUtils.LOG_ERROR));
        }
    }

    private void save() {
        // Unchecked sources are left out, so the saved list holds only the checked names in box
        // order.
        Vector<String> imported = new Vector<>();
        for (CheckBox box : sourceBoxes) {
            if (box.isChecked()) {
                imported.add((String) box.getTag());
            }
        }
        // The returned handle is kept for doFinally, so the dialog is dismissed after both success
        // and error.
        int progress = controller.getDisplayManager().showProgressDialog((Screen) this,
                controller.getLocalization().getLanguage("message_please_wait"));
        disposables.add(Single.fromCallable(() -> {
                    new ExternalServiceHandler(controller, controller.getNetworkTaskExecutor(), -1, -1)
                            .saveImportedSources(serviceName, imported);
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .flatMap(saved -> refreshService())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> controller.getDisplayManager().dismissProgressDialog((Screen) this, progress))
                .subscribe(saved -> {
                    setResult(Activity.RESULT_OK, new Intent()
                            .putExtra("RESULT_IMPORT_ACTIVATED", !imported.isEmpty())
                            .putExtra("RESULT_IMPORT_SERVICE", serviceName));
                    finish();
                }, error -> {
                    // On failure nothing is set as a result and the screen stays open, showing a
                    // generic error message.
                    RXUtils.LOG_ERROR.accept(error);
                    controller.getDisplayManager().showMessage(
                            controller.getLocalization().getLanguageGenericErrorWithContext("service_settings_save"));
                }));
    }

    /**
     * The service as the server now describes it, saved on the device (its save listeners are told).
     */
    private Single<Service> refreshService() {
        // Runs on the io scheduler and delivers the service on the main thread, where showService
        // may use it.
        return Single.fromCallable(() -> {
                    Service fresh = controller.getExternalServices().getRemoteService(serviceName);
                    // A service the server doesn't return makes the Single fail, so subscribers
                    // take their error path.
                    if (fresh == null) {
                        throw new IllegalStateException("No service " + serviceName);
                    }
                    controller.getExternalServices().saveService(fresh, true);
                    return fresh;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID;
    }
}
