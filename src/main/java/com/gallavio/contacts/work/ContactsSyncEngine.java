/*
 * Decides whether a contacts sync should run and runs it on the calling thread. isSyncRequired
 * applies its checks in order: plugin enabled, permission, login, native account (which may create
 * the account), then whether local changes exist once a first sync has completed. sync builds a
 * ContactsSyncTask from the shared configuration and sync source and runs it. While it runs, the
 * task listens on the bus for CancelSyncMessage. sync then reports whether the first sync is still
 * incomplete. The three public keys name work input values written by ContactsSyncScheduler.
 */
package com.gallavio.contacts.work;

import android.accounts.Account;
import android.content.Context;

import com.gallavio.contacts.AccountManager;
import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncConfiguration;
import com.gallavio.contacts.ContactsSyncCustomization;
import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.contacts.sync.TrackableSyncSource;
import com.gallavio.contacts.syncml.protocol.DevInf;
import com.gallavio.contacts.syncml.spds.DeviceConfig;
import com.gallavio.contacts.syncml.spds.SyncMLAnchor;
import com.gallavio.functional.Optional;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

public class ContactsSyncEngine {

    /**
     * Integer reset direction, written only by scheduleReset; SyncTask accepts 0 (refresh from
     * server) or 1 (refresh to server).
     */
    public static final String RESET_DIRECTION_EXTRA = "RESET_DIRECTION_EXTRA";
    /**
     * Boolean written by scheduleSingle and by the content URI trigger; when true, isSyncRequired
     * may skip a sync that has nothing local to send.
     */
    public static final String CHECK_LOCAL_CHANGES_EXTRA = "CHECK_LOCAL_CHANGES_EXTRA";
    /**
     * Set to true only by the content URI trigger request, whose one-time work does not repeat on
     * its own.
     */
    public static final String RESCHEDULE_CONTENT_URI_EXTRA = "RESCHEDULE_CONTENT_URI_EXTRA";

    private static final String LOG_TAG = ContactsSyncEngine.class.getSimpleName();

    private final Context context;

    public ContactsSyncEngine(Context context) {
        this.context = context;
    }

    public boolean isSyncRequired(boolean checkLocal) {
        if (!contactsEnabled()) {
            Log.error(LOG_TAG, () -> "Contacts plugin is not enabled -> giving up");
            return false;
        }

        if (!contactsPermissionGranted()) {
            Log.error(LOG_TAG, () -> "Contacts permission is not granted -> giving up");
            return false;
        }

        if (!isLoggedIn()) {
            Log.error(LOG_TAG, () -> "User is not logged in -> giving up");
            return false;
        }

        // Runs after the login check because it may create the native account from the configured
        // username or user id.
        if (!checkNativeAccount()) {
            Log.error(LOG_TAG, () -> "Native account not created properly -> giving up");
            return false;
        }

        boolean firstSyncCompleted = isFirstSyncCompleted();
        // Before the first sync completes a sync is always required, whatever checkLocal says.
        // Afterwards it is skipped only when the caller asks for a local check and the tracker
        // reports no changes.
        if (firstSyncCompleted && checkLocal && !hasLocalChanges()) {
            Log.error(LOG_TAG, () -> "No local changes to propagate -> giving up");
            return false;
        }

        return true;
    }

    /**
     * Returns true when the anchor is still 0 after the task ran, that is the first sync is still
     * incomplete. Exceptions from configuration access or task creation propagate; the finally
     * block only logs.
     */
    public boolean sync(Optional<Integer> resetDirection) {
        Log.info(LOG_TAG, () -> String.format("Contacts sync started"));
        boolean firstSyncCompleted = true;
        try {

            ContactsSyncConfiguration config = ContactsSync.getInstance().configuration();
            SyncConfig syncConfig = config.getSyncConfig();
            DeviceConfig deviceConfig = config.getDeviceConfig();
            DevInf serverDevInf = config.getServerDevInf();

            SyncTask syncTask = new ContactsSyncTask(syncSource(), syncConfig, deviceConfig, serverDevInf, context, resetDirection);
            syncTask.sync();

            firstSyncCompleted = isFirstSyncCompleted();

        } finally {
            Log.info(LOG_TAG, () -> String.format("Contacts sync completed"));
        }
        return !firstSyncCompleted;
    }

    private boolean hasLocalChanges() {
        SyncSource syncSource = syncSource();
        if (syncSource instanceof TrackableSyncSource) {
            // Sources that are not trackable are treated as always having changes, so checkLocal
            // never suppresses their sync.
            return ((TrackableSyncSource) syncSource).getTracker().hasChanges();
        }
        return true;
    }

    private boolean contactsEnabled() {
        return ContactsSync.getInstance().configuration().isEnabled();
    }

    private boolean contactsPermissionGranted() {
        return ContactsSync.getInstance().permission().isGranted(context);
    }

    private boolean isLoggedIn() {
        return ContactsSync.getInstance().configuration().isLoggedIn();
    }

    private boolean checkNativeAccount() {
        ContactsSyncCustomization customization = ContactsSync.getInstance().customization();
        ContactsSyncConfiguration configuration = ContactsSync.getInstance().configuration();

        // When native data sync is enabled and the native address book is available, no account is
        // looked up or created.
        if (customization.isNativeDataSyncEnable() && configuration.isNativeAddressBookAvailable()) {
            return true;
        }
        AccountManager accountManager = ContactsSync.getInstance().accountManager();
        Account nativeAccount = accountManager.getNativeAccount(context);
        if (nativeAccount == null) {
            String username = configuration.getUsername();
            // Falls back to the user id when the username is null or empty.
            if (StringUtil.isNullOrEmpty(username)) {
                username = configuration.getUserid();
            }

            // The configured name template has its ${USERNAME} placeholder replaced; for example
            // "Contacts ${USERNAME}" with username "user1" becomes "Contacts user1".
            String accountName = ContactsSync.getInstance().getNativeAccountName().replace("${USERNAME}", username);
            nativeAccount = accountManager.addNewGallavioAccount(context, accountName);
        }

        return (nativeAccount != null);
    }

    private boolean isFirstSyncCompleted() {
        SyncMLAnchor anchor = (SyncMLAnchor) syncSource().getSyncAnchor();
        // A positive last anchor means at least one sync has completed; the cast assumes the
        // source uses SyncMLAnchor.
        return (anchor.getLast() > 0);
    }

    private SyncSource syncSource() {
        return ContactsSync.getInstance().source();
    }

    private class ContactsSyncTask extends SyncTask implements BusMessageHandler {
        public ContactsSyncTask(SyncSource syncSource, SyncConfig syncConfig, DeviceConfig deviceConfig, DevInf serverDevInf, Context context, Optional<Integer> resetDirection) {
            super(syncSource, syncConfig, deviceConfig, serverDevInf, context);
            resetDirection.ifPresent(direction -> setResetMode(true, direction));
        }

        @Override
        public boolean runOnSeparateThread() {
            return false;
        }

        @Override
        public void sync() {
            prepareSync();
            // Registering before super.sync lets a CancelSyncMessage from cancelAll reach this
            // running task. The finally block unregisters it even when the sync throws.
            BusService.registerMessageHandler(CancelSyncMessage.class, this);
            try {
                super.sync();
            } finally {
                BusService.unregisterMessageHandler(CancelSyncMessage.class, this);
            }

        }

        private void prepareSync() {
            ContactsSync.getInstance().listener().prepareSync();
        }

        @Override
        public void receiveMessage(BusMessage message) {
            if (message instanceof CancelSyncMessage) {
                cancel();
            }
        }
    }
}
