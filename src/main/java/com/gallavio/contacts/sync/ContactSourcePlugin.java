/*
 * Keeps one contacts sync source for the whole process and stores its anchor in private
 * preferences. init reads the last and next anchors, using 0 for missing keys, and builds the
 * source with mode 200 and remote URI "card". The nested source turns raw contacts of the app's
 * account type into vCard 2.1 text holding FN and TEL lines. It finds local changes through the
 * provider's DIRTY and DELETED flags. Server changes are written through sync-adapter URIs.
 * endSync calls back into the singleton's saveAnchor, which needs init to have set the preferences
 * and the source first.
 */
package com.gallavio.contacts.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncConfiguration;
import com.gallavio.contacts.syncml.spds.SyncMLAnchor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Process-wide singleton holding the contacts sync source. Its anchor is kept in the preferences
 * file "contacts_sync", so a sync survives restarts; until init runs the source is null.
 */
public class ContactSourcePlugin {

    private static final String PREFERENCES = "contacts_sync";
    private static final String KEY_ANCHOR_LAST = "anchor_last";
    private static final String KEY_ANCHOR_NEXT = "anchor_next";
    private static final String REMOTE_URI = "card";
    /**
     * Same code as SyncManager's TWO_WAY, so a default session asks the source only for its
     * changed items.
     */
    private static final int TWO_WAY_SYNC = 200;

    /**
     * Created eagerly when the class loads, so getInstance never returns null, though its fields
     * stay null until init.
     */
    private static final ContactSourcePlugin instance = new ContactSourcePlugin();

    public static ContactSourcePlugin getInstance() {
        return instance;
    }

    private ContactSourcePlugin() {
    }

    /**
     * Both fields stay null until init runs; saveAnchor dereferences both, so it needs init first.
     */
    private SharedPreferences preferences;
    private ContactsSyncSource syncSource;

    /**
     * Builds the source from the stored anchor. True when the contacts sync is enabled, that is
     * when syncs may start; false also when ContactsSync.init has not run.
     */
    public synchronized boolean init(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // A first run has no stored keys and gets last 0, the value SyncMLAnchor keeps for "no
        // completed sync".
        SyncMLAnchor anchor = new SyncMLAnchor(preferences.getLong(KEY_ANCHOR_LAST, 0),
                preferences.getLong(KEY_ANCHOR_NEXT, 0));
        // A new source replaces any earlier one on each init; the application context it keeps
        // lives as long as the process.
        syncSource = new ContactsSyncSource(context.getApplicationContext(),
                new SourceConfig("contacts", REMOTE_URI, TWO_WAY_SYNC, anchor));
        ContactsSyncConfiguration configuration = ContactsSync.getInstance().configuration();
        // A null configuration counts as disabled, so the source is built even when false is
        // returned.
        return configuration != null && configuration.isEnabled();
    }

    /**
     * Not synchronized, and null before the first init.
     */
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
        // The reset anchor is the same object the source's config holds, so the zeroed values are
        // what the next alert sends.
        syncSource.getSyncAnchor().reset();
        // Persisting the zeroes keeps the reset across a restart.
        saveAnchor();
    }

    /**
     * Stores the source's anchor as it is now.
     */
    public synchronized void saveAnchor() {
        SyncMLAnchor anchor = (SyncMLAnchor) syncSource.getSyncAnchor();
        // apply updates the in-memory preferences at once and writes the file in the background.
        preferences.edit()
                .putLong(KEY_ANCHOR_LAST, anchor.getLast())
                .putLong(KEY_ANCHOR_NEXT, anchor.getNext())
                .apply();
    }

    /**
     * The device's contacts under the app's account type, each a vCard of its name and phone
     * numbers. Local changes are the raw contacts the contacts provider marks dirty or deleted;
     * what the sync itself writes is written as the account's sync adapter, so it is no change.
     */
    private static class ContactsSyncSource implements TrackableSyncSource {

        /**
         * With caller_is_syncadapter=true the contacts provider does not set DIRTY on these
         * writes, and a delete removes the row instead of flagging it DELETED.
         */
        private static final Uri RAW_CONTACTS = asSyncAdapter(ContactsContract.RawContacts.CONTENT_URI);
        private static final Uri DATA = asSyncAdapter(ContactsContract.Data.CONTENT_URI);

        private final Context context;
        private final SourceConfig config;

        ContactsSyncSource(Context context, SourceConfig config) {
            this.context = context;
            this.config = config;
        }

        private static Uri asSyncAdapter(Uri uri) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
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
            // Builds every changed contact's vCard just to test whether the list is empty.
            return () -> !getItems(false).isEmpty();
        }

        private String accountType() {
            return ContactsSync.getInstance().getNativeAccountType();
        }

        @Override
        public List<SyncItem> getItems(boolean all) {
            List<SyncItem> items = new ArrayList<>();
            // With all set, the query returns every undeleted raw contact of the account type;
            // otherwise it returns those with DIRTY = 1, and a row among them that is also DELETED
            // becomes a delete item.
            try (Cursor cursor = context.getContentResolver().query(RAW_CONTACTS,
                    new String[]{RawContacts._ID, RawContacts.DELETED},
                    RawContacts.ACCOUNT_TYPE + " = ? AND "
                            + (all ? RawContacts.DELETED + " = 0" : RawContacts.DIRTY + " = 1"),
                    new String[]{accountType()}, null)) {
                // A null cursor leaves the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    // The key is the raw contact _ID as text; the same column is read as a long to
                    // fetch the data rows.
                    String key = cursor.getString(0);
                    // Deleted items carry null content, so the manager sends them without Data.
                    items.add(cursor.getInt(1) == 1 ? new SyncItem(key, SyncItem.STATE_DELETED, null)
                            : new SyncItem(key, SyncItem.STATE_UPDATED, toVCard(cursor.getLong(0))));
                }
            }
            return items;
        }

        private String toVCard(long rawContactId) {
            // Lines end in CRLF. For example, a contact with name Ada and phone 555 becomes
            // "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Ada\r\nTEL:555\r\nEND:VCARD\r\n", in data row _ID
            // order.
            StringBuilder vcard = new StringBuilder("BEGIN:VCARD\r\nVERSION:2.1\r\n");
            try (Cursor cursor = context.getContentResolver().query(DATA,
                    new String[]{Data.MIMETYPE, Data.DATA1},
                    Data.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawContactId)}, Data._ID)) {
                while (cursor != null && cursor.moveToNext()) {
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(cursor.getString(0))) {
                        // DATA1 is the display name for a name row and the number for a phone row;
                        // other MIME types are left out.
                        vcard.append("FN:").append(cursor.getString(1)).append("\r\n");
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(0))) {
                        vcard.append("TEL:").append(cursor.getString(1)).append("\r\n");
                    }
                }
            }
            return vcard.append("END:VCARD\r\n").toString();
        }

        @Override
        public String addItem(String content) {
            // Without a native account, the row gets a null account name but still the account
            // type.
            Account account = ContactsSync.getInstance().accountManager().getNativeAccount(context);
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, account != null ? account.name : null);
            values.put(RawContacts.ACCOUNT_TYPE, accountType());
            // The new raw contact _ID becomes the local key that the manager maps to the server's
            // key.
            long id = ContentUris.parseId(context.getContentResolver().insert(RAW_CONTACTS, values));
            writeData(id, content);
            return String.valueOf(id);
        }

        @Override
        public void updateItem(String key, String content) {
            // Every data row is removed and rebuilt, so a name or phone missing from the new vCard
            // is gone afterwards.
            context.getContentResolver().delete(DATA, Data.RAW_CONTACT_ID + " = ?", new String[]{key});
            writeData(Long.parseLong(key), content);
        }

        private void writeData(long rawContactId, String vcard) {
            // Accepts both CRLF and bare LF line ends.
            for (String line : vcard.split("\r?\n")) {
                int colon = line.indexOf(':');
                // Takes the property name before any ';' parameters, in upper case; for example,
                // "tel;CELL:+1 555" gives TEL with value "+1 555". A line without a colon gets "",
                // which matches nothing.
                String name = colon < 0 ? "" : line.substring(0, colon).split(";")[0].toUpperCase(Locale.ROOT);
                ContentValues values = new ContentValues();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                if (name.equals("FN")) {
                    values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                    values.put(StructuredName.DISPLAY_NAME, line.substring(colon + 1));
                } else if (name.equals("TEL")) {
                    values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                    values.put(Phone.NUMBER, line.substring(colon + 1));
                    // Every number is stored as mobile, whatever type the vCard gave.
                    values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                } else {
                    // BEGIN, VERSION, END and every other property are skipped.
                    continue;
                }
                context.getContentResolver().insert(DATA, values);
            }
        }

        @Override
        public void deleteItem(String key) {
            // Through the sync-adapter URI this removes the row outright.
            context.getContentResolver().delete(RAW_CONTACTS, RawContacts._ID + " = ?", new String[]{key});
        }

        @Override
        public void deleteAllItems() {
            // Removes every raw contact of the account type, before a refresh from the server
            // refills them.
            context.getContentResolver().delete(RAW_CONTACTS, RawContacts.ACCOUNT_TYPE + " = ?",
                    new String[]{accountType()});
        }

        @Override
        public void endSync() {
            ContentResolver resolver = context.getContentResolver();
            // Deletions have now been sent, so rows the provider only flagged are removed for
            // good.
            resolver.delete(RAW_CONTACTS, RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 1",
                    new String[]{accountType()});
            ContentValues clean = new ContentValues();
            clean.put(RawContacts.DIRTY, 0);
            // Clears DIRTY on all the account's rows, so the next change query sees only later
            // edits.
            resolver.update(RAW_CONTACTS, clean, RawContacts.ACCOUNT_TYPE + " = ?", new String[]{accountType()});
            // SyncManager sets last to next before calling endSync, so the stored last is this
            // session's time.
            getInstance().saveAnchor();
        }
    }
}
