/*
 * Stand-in for the phone's SMS provider (the `sms` authority of android.provider.Telephony) and the conversation
 * ids of its `mms-sms` authority, for the runner and the tests: a ContentProvider on in-memory SQLite tables of the
 * messages (the Telephony.TextBasedSmsColumns the app reads and writes) and of the conversations (one per address).
 * content://sms/ and content://sms/ID are queried, inserted into, updated and deleted from;
 * content://mms-sms/threadID?recipient=ADDRESS answers the conversation id of an address, making one when there is
 * none, as Telephony.Threads.getOrCreateThreadId reads it.
 *
 * install() registers it under both authorities of the running Robolectric application; addMessage(...) files a
 * received message, as the phone does when one arrives.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;
import android.provider.Telephony.TextBasedSmsColumns;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class SmsProvider extends ContentProvider {

    private static SmsProvider installed;

    private SQLiteOpenHelper helper;

    /** Registers the stand-in under the sms and mms-sms authorities of the running application, and returns it. */
    public static SmsProvider install() {
        installed = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ShadowContentResolver.registerProviderInternal("mms-sms", installed);
        return installed;
    }

    public static SmsProvider get() {
        return installed;
    }

    /** Files a message received now from an address, unread; returns its id. */
    public long addMessage(String address, String body) {
        ContentValues values = new ContentValues();
        values.put(TextBasedSmsColumns.ADDRESS, address);
        values.put(TextBasedSmsColumns.BODY, body);
        values.put(TextBasedSmsColumns.TYPE, TextBasedSmsColumns.MESSAGE_TYPE_INBOX);
        values.put(TextBasedSmsColumns.DATE, System.currentTimeMillis());
        values.put(TextBasedSmsColumns.DATE_SENT, System.currentTimeMillis());
        return ContentUris.parseId(insert(Telephony.Sms.CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                        + " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, subject TEXT, body TEXT,"
                        + " protocol INTEGER DEFAULT 0, service_center TEXT, type INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().isEmpty()) {
            return selection;
        }
        String byId = "_id = " + Long.parseLong(uri.getPathSegments().get(0));
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private long threadId(String address) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query("threads", new String[]{"_id"}, "address = ?", new String[]{address},
                null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("threads", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{threadId(uri.getQueryParameter("recipient"))});
            return cursor;
        }
        Cursor cursor = helper.getReadableDatabase().query("sms", projection, where(uri, selection), selectionArgs,
                null, null, sortOrder == null ? "date DESC" : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), Telephony.Sms.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(TextBasedSmsColumns.THREAD_ID) && row.getAsString(TextBasedSmsColumns.ADDRESS) != null) {
            row.put(TextBasedSmsColumns.THREAD_ID, threadId(row.getAsString(TextBasedSmsColumns.ADDRESS)));
        }
        long id = helper.getWritableDatabase().insert("sms", null, row);
        getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);
        return count;
    }
}
