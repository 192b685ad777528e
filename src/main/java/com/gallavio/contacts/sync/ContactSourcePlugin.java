package com.gallavio.contacts.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncConfiguration;
import com.gallavio.contacts.syncml.spds.SyncMLAnchor;

/**
 * Process-wide singleton holding the contacts sync source. Its anchor is kept in the preferences
 * file "contacts_sync", so a sync survives restarts; until init runs the source is null.
 */
public class ContactSourcePlugin {

    private static final String PREFERENCES = "contacts_sync";
    private static final String KEY_ANCHOR_LAST = "anchor_last";
    private static final String KEY_ANCHOR_NEXT = "anchor_next";
    private static final String REMOTE_URI = "card";
    private static final int TWO_WAY_SYNC = 200;

    private static final ContactSourcePlugin instance = new ContactSourcePlugin();

    public static ContactSourcePlugin getInstance() {
        return instance;
    }

    private ContactSourcePlugin() {
    }

    private SharedPreferences preferences;
    private ContactsSyncSource syncSource;

    /**
     * Builds the source from the stored anchor. True when the contacts sync is enabled, that is
     * when syncs may start; false also when ContactsSync.init has not run.
     */
    public synchronized boolean init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SyncMLAnchor anchor = new SyncMLAnchor(preferences.getLong(KEY_ANCHOR_LAST, 0),
                preferences.getLong(KEY_ANCHOR_NEXT, 0));
        syncSource = new ContactsSyncSource(context.getApplicationContext(),
                new SourceConfig("contacts", REMOTE_URI, TWO_WAY_SYNC, anchor));
        ContactsSyncConfiguration configuration = ContactsSync.getInstance().configuration();
        return configuration != null && configuration.isEnabled();
    }

    public SyncSource getSyncSource() {
        return syncSource;
    }

    /**
     * Zeroes the anchor, so the next sync is a slow one.
     */
    public synchronized void reset() {
        if (syncSource == null) {
            return;
        }
        syncSource.getSyncAnchor().reset();
        saveAnchor();
    }

    /**
     * Stores the source's anchor as it is now.
     */
    public synchronized void saveAnchor() {
        SyncMLAnchor anchor = (SyncMLAnchor) syncSource.getSyncAnchor();
        preferences.edit()
                .putLong(KEY_ANCHOR_LAST, anchor.getLast())
                .putLong(KEY_ANCHOR_NEXT, anchor.getNext())
                .apply();
    }

    /**
     * The device's contacts under the app's account type. Local changes are the raw contacts the
     * contacts provider marks dirty or deleted.
     */
    private static class ContactsSyncSource implements TrackableSyncSource {

        private final Context context;
        private final SourceConfig config;

        ContactsSyncSource(Context context, SourceConfig config) {
            this.context = context;
            this.config = config;
        }

        @Override
        public SourceConfig getConfig() {
            return config;
        }

        @Override
        public SyncAnchor getSyncAnchor() {
            return config.getSyncAnchor();
        }

        @Override
        public ChangesTracker getTracker() {
            return () -> {
                try (Cursor cursor = context.getContentResolver().query(
                        ContactsContract.RawContacts.CONTENT_URI,
                        new String[]{ContactsContract.RawContacts._ID},
                        ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? AND ("
                                + ContactsContract.RawContacts.DIRTY + " = 1 OR "
                                + ContactsContract.RawContacts.DELETED + " = 1)",
                        new String[]{ContactsSync.getInstance().getNativeAccountType()},
                        null)) {
                    return cursor != null && cursor.getCount() > 0;
                }
            };
        }
    }
}
