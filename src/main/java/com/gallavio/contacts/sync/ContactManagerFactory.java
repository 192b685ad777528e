/*
 * Counts the device's raw contacts that belong to the app's account type and are not marked
 * deleted. The count is exposed as a data manager whose only operation is getAllCount.
 */
package com.gallavio.contacts.sync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.gallavio.contacts.ContactsSync;

/**
 * The data manager of the contacts in the app's account: the raw contacts not deleted.
 */
public class ContactManagerFactory {

    public static AbstractDataManager<Contact> getInstance(Context context) {
        // Each call runs a new query, so nothing is cached between counts.
        return () -> {
            try (Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                    new String[]{RawContacts._ID},
                    RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 0",
                    new String[]{ContactsSync.getInstance().getNativeAccountType()}, null)) {
                // A null cursor gives 0, and try-with-resources closes a non-null cursor.
                return cursor != null ? cursor.getCount() : 0;
            }
        };
    }
}
