/*
 * Settings view for the contacts source. It supplies the contacts icon, data manager, permission
 * group and message keys to the shared source settings base, and routes sync triggering and
 * cancelling to the contacts sync scheduler. A subscription to the contacts sync monitor delivers
 * each status on the main thread, where the description line and progress bar are updated, and
 * onDestroyView disposes that subscription. After a permission result, a granted contacts
 * permission runs the base setup and enables contact visibility. A refusal shows either a snackbar
 * or a toast, depending on whether the system would still show the request dialog.
 */
package com.gallavio.android.source.contact;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.ContactsImporter;
import com.gallavio.android.activities.settings.AndroidSourceSettingsViewAlternate;
import com.gallavio.android.runtime.permissions.Permissions;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Box;
import com.gallavio.client.ui.Screen;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.sync.AbstractDataManager;
import com.gallavio.contacts.sync.Contact;
import com.gallavio.contacts.sync.ContactManagerFactory;
import com.gallavio.contacts.util.ContactsSyncUtils;
import com.gallavio.contacts.work.ContactsSyncMonitor;
import com.gallavio.contacts.work.ContactsSyncStatus;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ContactSourceSettingsViewAlternate extends AndroidSourceSettingsViewAlternate {

    private static final String SNACKBAR_MSG_KEY = "permissions_snackbar_message_contacts";
    private static final String TOAST_MSG_KEY = "permissions_toast_message_contacts";

    /**
     * Field initializers run after the superclass constructor returns, so the monitor subscription
     * opens during construction and stays open until onDestroyView disposes it.
     */
    private final Disposable disposable = bindContactsSyncMonitor();

    public ContactSourceSettingsViewAlternate(Activity activity) {
        super(activity);
    }

    @Override
    protected Box getSourceIcon() {
        return new Box(R.drawable.contact);
    }

    @Override
    protected AbstractDataManager<Contact> getDataManager(Activity activity) {
        return ContactManagerFactory.getInstance(activity.getApplicationContext());
    }

    @Override
    public void initSettingsViewAfterPermissionsGranted() {
        super.initSettingsViewAfterPermissionsGranted();
        // Runs after the base setup, so contact visibility is enabled only on the path taken once
        // permissions are granted.
        ContactsSyncUtils.enableContactVisibility(getContext());
    }

    private Disposable bindContactsSyncMonitor() {
        Disposable outStatus = ContactsSyncMonitor.getInstance()
                .getStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::update, RXUtils.LOG_ERROR);
        return outStatus;
    }

    @MainThread
    private void update(final ContactsSyncStatus status) {

        // Only the Running status shows the progress bar. Any other status goes on to the in-sync
        // check; for example, a finished sync with isSourceInSync true shows the item count
        // message.
        boolean isRunning = ContactsSyncStatus.Running.equals(status);
        TextView extraInfo = (TextView) findViewById(R.id.sourcebasicsettings_lblDescExtended);
        ProgressBar progress = (ProgressBar)findViewById(R.id.sourcebasicsettings_progress);
        if (isRunning) {
            progress.setVisibility(View.VISIBLE);
            extraInfo.setText(loc.getLanguageWithSource("source_sync_in_progress", getSourceTag()));
        } else {
            progress.setVisibility(View.GONE);
            if (isSourceInSync()) {
                extraInfo.setText(loc.getLanguageWithNumber("source_is_in_sync", getSourceTag(), getItemsCount()));
            } else {
                extraInfo.setText(loc.getLanguageWithSource("source_not_in_sync", getSourceTag()));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops further status updates from reaching the views once they are torn
        // down.
        RXUtils.dispose(disposable);
    }


    @Override
    protected void addButtons() {
        // The import button keeps its layout default visibility unless the customization enables
        // contacts import; it is set up before the base class adds its own buttons.
        if (customization.getContactsImportEnabled()) {
            Button importBtn = (Button)findViewById(R.id.sourcebasicsettings_importbtn);
            importBtn.setText(AppInitializer.i(getContext()).getLocalization().getLanguage("import_button_title"));

            importBtn.setOnClickListener(new ImportButtonClickListener(this.activity));
            importBtn.setVisibility(View.VISIBLE);
        }

        super.addButtons();
    }

    @Override
    protected void triggerSync() {
        ContactsSync.getInstance().scheduler().trySchedule(true);
    }

    @Override
    protected void cancelSync() {
        ContactsSync.getInstance().scheduler().disable();
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {

        // Rechecks the current contacts permission rather than reading grantResults, so the
        // outcome follows the actual permission state.
        if (Permissions.Check.from(getContext()).isContactsPermissionGranted()) {
            initSettingsViewAfterPermissionsGranted();
        } else {
            //user did not accept permission
            if (!activity.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                // We should show this only when the system will no longer show the permission request dialog
                showSnackBar(getSnackBarText());
            } else {
                // Reached while the system will still present the permission request dialog on a
                // later attempt.
                Toast.makeText(
                    activity,
                    getToastText(),
                    Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected String getSnackBarText() {
        return Controller.getInstance().getLocalization().getLanguage(SNACKBAR_MSG_KEY);
    }

    @Override
    protected String getToastText() {
        return Controller.getInstance().getLocalization().getLanguage(TOAST_MSG_KEY);
    }

    @Override
    protected String getPermissionGroup() {
        return Manifest.permission_group.CONTACTS;
    }

    @Override
    protected String getSourceTag() {
        return "contacts";
    }

    private class ImportButtonClickListener implements View.OnClickListener {
        Activity act;

        ImportButtonClickListener(Activity act) {
            this.act = act;
        }

        @Override
        public void onClick(View view) {
            // The activity given to this listener must implement Screen, because the cast below
            // throws a ClassCastException on click otherwise.
            ContactsImporter importer = new ContactsImporter(act);
            importer.importContacts((Screen) act);
        }
    }
}
