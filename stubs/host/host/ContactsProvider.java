/*
 * Stand-in for the phone's contacts provider (the `com.android.contacts` authority of
 * android.provider.ContactsContract), for the runner and the tests: a ContentProvider on in-memory SQLite tables of
 * raw contacts (account, source id, dirty and deleted flags), their data rows (mimetype, data1..data15) and the
 * per-account settings, answering raw_contacts, data, settings and contacts (the raw contacts not deleted, with
 * their display name), and one row by appending its _id. As on the phone, a change made by an app that is not the
 * account's sync adapter marks the raw contact dirty, and its delete only marks it deleted; with
 * caller_is_syncadapter=true rows are written as given and deleted for good. Changes notify the observers of the contacts (ContactsContract.Contacts.CONTENT_URI).
 *
 * install() registers it in the running Robolectric application; addContact(...) files a contact as the phone's
 * address book would when the user saves one.
 */
package host;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.robolectric.Robolectric;

import java.util.List;

public class ContactsProvider extends ContentProvider {

    private static ContactsProvider installed;

    private SQLiteOpenHelper helper;

    /** Registers the stand-in under the contacts authority of the running application, and returns it. */
    public static ContactsProvider install() {
        installed = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        return installed;
    }

    public static ContactsProvider get() {
        return installed;
    }

    /**
     * Saves a contact with a name and a phone number in the given account (the phone's own, unsynced address book
     * when null), as the user would in the address book; returns its raw contact id.
     */
    public long addContact(Account account, String name, String phone) {
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_NAME, account != null ? account.name : null);
        raw.put(RawContacts.ACCOUNT_TYPE, account != null ? account.type : null);
        long id = ContentUris.parseId(insert(RawContacts.CONTENT_URI, raw));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        insert(Data.CONTENT_URI, values);
        if (phone != null) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            insert(Data.CONTENT_URI, values);
        }
        return id;
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, sourceid TEXT, dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                        + " version INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                        + " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                        + " data14 TEXT, data15 BLOB)");
                db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT,"
                        + " ungrouped_visible INTEGER DEFAULT 0)");
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, r._id AS name_raw_contact_id,"
                        + " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r WHERE deleted = 0");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a uri names, and the row id it appends (or -1). */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String name = segments.isEmpty() ? "" : segments.get(0);
        switch (name) {
            case "raw_contacts":
            case "data":
            case "settings":
            case "contacts":
                return name;
            default:
                throw new IllegalArgumentException("unknown contacts uri " + uri);
        }
    }

    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(segments.get(1));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private static boolean fromSyncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = new ContentValues(values);
        if (table.equals("raw_contacts") && !fromSyncAdapter(uri)) {
            row.put(RawContacts.DIRTY, 1);
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        if (table.equals("data") && !fromSyncAdapter(uri)) {
            markDirty(row.getAsLong(Data.RAW_CONTACT_ID));
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (table.equals("raw_contacts") && !fromSyncAdapter(uri) && !row.containsKey(RawContacts.DIRTY)) {
            row.put(RawContacts.DIRTY, 1);
        }
        if (table.equals("data") && !fromSyncAdapter(uri)) {
            for (long rawContactId : rawContactIds(uri, selection, selectionArgs)) {
                markDirty(rawContactId);
            }
        }
        int count = db.update(table, row, where(uri, selection), selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        if (table.equals("raw_contacts") && !fromSyncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put(RawContacts.DELETED, 1);
            deleted.put(RawContacts.DIRTY, 1);
            count = db.update(table, deleted, where(uri, selection), selectionArgs);
        } else {
            if (table.equals("raw_contacts")) {
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE "
                        + (where(uri, selection) == null ? "1" : where(uri, selection)) + ")", selectionArgs);
            } else if (table.equals("data") && !fromSyncAdapter(uri)) {
                for (long rawContactId : rawContactIds(uri, selection, selectionArgs)) {
                    markDirty(rawContactId);
                }
            }
            count = db.delete(table, where(uri, selection), selectionArgs);
        }
        changed();
        return count;
    }

    private long[] rawContactIds(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = helper.getReadableDatabase().query("data", new String[]{Data.RAW_CONTACT_ID},
                where(uri, selection), selectionArgs, null, null, null)) {
            long[] ids = new long[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                ids[i] = cursor.getLong(0);
            }
            return ids;
        }
    }

    private void markDirty(Long rawContactId) {
        if (rawContactId != null) {
            helper.getWritableDatabase().execSQL("UPDATE raw_contacts SET dirty = 1, version = version + 1"
                    + " WHERE _id = ?", new Object[]{rawContactId});
        }
    }

    private void changed() {
        Context context = getContext();
        context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
