/*
 * Builds the settings row of a contacts-backed source inside this LinearLayout. The constructor
 * reads localization and customization from the Controller singleton, asks the subclass for its
 * data manager, inflates the layout into itself and sets icon and title. It then either fills in
 * the item count and buttons at once or asks the activity for contacts permissions. In the second
 * case the activity gets the answer, which must reach the subclass's onRequestPermissionsResult;
 * initSettingsViewAfterPermissionsGranted is the step that finally shows the count and buttons.
 */
package com.gallavio.android.activities.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.ui.Box;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.sync.AbstractDataManager;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.contacts.syncml.spds.SyncMLAnchor;

/**
 * The settings view of one source: its icon and name, how many of its items are backed up, and
 * the buttons to back up now and to stop. Until the source's permission is granted it asks for it;
 * a subclass handles the answer in onRequestPermissionsResult.
 */
public abstract class AndroidSourceSettingsViewAlternate extends LinearLayout {

    /**
     * Passed with the permission request so onRequestPermissionsResult can tell this view's
     * request from other requests of the same activity.
     */
    public static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * Kept for the permission check and request, and handed to the subclass when it creates the
     * data manager.
     */
    protected final Activity activity;
    protected final Localization loc;
    protected final Customization customization;
    /**
     * Fixed at construction; getItemsCount queries it again on every call.
     */
    private final AbstractDataManager<?> dataManager;

    public AndroidSourceSettingsViewAlternate(Activity activity) {
        super(activity);
        this.activity = activity;
        loc = Controller.getInstance().getLocalization();
        customization = Controller.getInstance().getCustomization();
        dataManager = getDataManager(activity);
        // Passing true as attachToRoot adds the layout's children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(activity).inflate(R.layout.sourcebasicsettings, this, true);
        ((ImageView) findViewById(R.id.sourcebasicsettings_icon)).setImageResource((Integer) getSourceIcon().getContent());
        ((TextView) findViewById(R.id.sourcebasicsettings_lblTitle)).setText(loc.getLanguage("type__" + getSourceTag()));
        // When permission is already granted the count and buttons show right away; otherwise they
        // keep their layout defaults until initSettingsViewAfterPermissionsGranted is called.
        if (isPermissionGranted()) {
            initSettingsViewAfterPermissionsGranted();
        } else {
            // The result goes to the activity's callback, not to this view.
            activity.requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.WRITE_CONTACTS}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Only read access is checked, through ContextCompat.
     */
    private boolean isPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    protected abstract Box getSourceIcon();

    /**
     * Called from the constructor, before a subclass's own field initializers have run, so an
     * implementation must work from the activity argument alone.
     */
    protected abstract AbstractDataManager<?> getDataManager(Activity activity);

    protected abstract String getSourceTag();

    protected abstract String getSnackBarText();

    protected abstract String getToastText();

    protected abstract String getPermissionGroup();

    /**
     * Run when the user taps the sync button; cancelSync is run by the stop button.
     */
    protected abstract void triggerSync();

    protected abstract void cancelSync();

    /**
     * Receives the activity's permission results; PERMISSION_REQUEST_CODE marks the ones that
     * belong to this view.
     */
    public abstract void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults);

    /**
     * Shows the item count and the buttons.
     */
    public void initSettingsViewAfterPermissionsGranted() {
        ((TextView) findViewById(R.id.sourcebasicsettings_lblDescExtended)).setText(isSourceInSync()
                ? loc.getLanguageWithNumber("source_is_in_sync", getSourceTag(), getItemsCount())
                : loc.getLanguageWithSource("source_not_in_sync", getSourceTag()));
        // The buttons appear only through this method, so they stay hidden while permission is
        // missing.
        addButtons();
    }

    /**
     * Calling this again just sets the same texts and replaces the click listeners.
     */
    protected void addButtons() {
        Button sync = findViewById(R.id.sourcebasicsettings_syncbtn);
        sync.setText(loc.getLanguage("source_sync_now"));
        sync.setOnClickListener(v -> triggerSync());
        sync.setVisibility(VISIBLE);
        Button stop = findViewById(R.id.sourcebasicsettings_cancelbtn);
        stop.setText(loc.getLanguage("source_sync_stop"));
        stop.setOnClickListener(v -> cancelSync());
        stop.setVisibility(VISIBLE);
    }

    /**
     * In sync once the source's first sync has completed (its anchor is set).
     */
    protected boolean isSourceInSync() {
        // With no source the view counts as not in sync. The anchor is cast to SyncMLAnchor: for
        // example, a last anchor of 0 selects "source_not_in_sync".
        SyncSource source = ContactsSync.getInstance().source();
        return source != null && ((SyncMLAnchor) source.getSyncAnchor()).getLast() > 0;
    }

    protected int getItemsCount() {
        // Runs on the caller's thread, which during initSettingsViewAfterPermissionsGranted is the
        // UI thread.
        return dataManager.getAllCount();
    }

    /**
     * Goes through the controller's display manager.
     */
    protected void showSnackBar(String text) {
        Controller.getInstance().getDisplayManager().showMessage(text);
    }

    /**
     * Empty hook for subclasses that hold something to release.
     */
    public void onDestroyView() {
    }
}
