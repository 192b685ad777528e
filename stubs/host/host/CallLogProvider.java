/*
 * Stand-in for the phone's call log provider (the `call_log` authority of android.provider.CallLog), for the runner
 * and the tests: a ContentProvider keeping the calls inserted into content://call_log/calls in memory and answering
 * their ids to a query. install() registers it under that authority of the running Robolectric application.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CallLogProvider extends ContentProvider {

    private final List<ContentValues> calls = new ArrayList<>();

    /** Registers the stand-in under the call_log authority of the running application, and returns it. */
    public static CallLogProvider install() {
        return Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID});
        for (int i = 0; i < calls.size(); i++) {
            cursor.addRow(new Object[]{i + 1});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        calls.add(new ContentValues(values));
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, calls.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
