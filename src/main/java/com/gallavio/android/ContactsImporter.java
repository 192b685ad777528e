/*
 * Copies raw contacts that belong to no account or to an account of another type into new raw
 * contacts of the app's own account type, duplicating their data rows. A contacts sync is then
 * scheduled and the number copied is shown. importContacts runs copyContacts on an IO thread and
 * handles the result on the main thread. copyContacts does all provider work through the
 * activity's content resolver.
 */
package com.gallavio.android;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.Screen;
import com.gallavio.contacts.ContactsSync;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Copies the device's contacts of other accounts (or of none) into the app's account, so the
 * contacts sync backs them up, then asks for a sync.
 */
public class ContactsImporter {

    private final Activity activity;

    public ContactsImporter(Activity activity) {
        this.activity = activity;
    }

    public void importContacts(Screen screen) {
        // fromCallable runs the copy only when subscribed; a provider error goes to the logging
        // handler instead of the success branch, so then no sync is scheduled and no message is
        // shown.
        Single.fromCallable(this::copyContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // The copies reach the server only through the contacts sync, so a sync is
                    // scheduled once the copy has returned.
                    ContactsSync.getInstance().scheduler().trySchedule(true);
                    Controller.getInstance().getDisplayManager().showMessage(screen,
                            Controller.getInstance().getLocalization()
                                    .getLanguageWithNumber("contacts_imported", count));
                }, com.gallavio.util.RXUtils.LOG_ERROR);
    }

    /**
     * Each source raw contact becomes one new raw contact whose data rows are copied column by
     * column; the sources stay as they are, and the new rows carry the app's type, so a later run
     * selects only the sources again.
     */
    private int copyContacts() {
        ContentResolver resolver = activity.getContentResolver();
        Account account = ContactsSync.getInstance().accountManager().getNativeAccount(activity);
        String type = ContactsSync.getInstance().getNativeAccountType();
        int count = 0;
        // NULL account types are matched explicitly because SQL's != is never true for NULL; rows
        // marked DELETED = 1 are left out.
        try (Cursor contacts = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                "(" + RawContacts.ACCOUNT_TYPE + " IS NULL OR " + RawContacts.ACCOUNT_TYPE + " != ?) AND "
                        + RawContacts.DELETED + " = 0", new String[]{type}, null)) {
            while (contacts != null && contacts.moveToNext()) {
                ContentValues raw = new ContentValues();
                // With no app account on the device the name is stored as null while the type is
                // still set.
                raw.put(RawContacts.ACCOUNT_NAME, account != null ? account.name : null);
                raw.put(RawContacts.ACCOUNT_TYPE, type);
                long copy = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, raw));
                // The projection is MIMETYPE followed by DATA1 to DATA15; the loop below copies
                // columns 1 to 15 under their own names, and column 0 is the MIMETYPE already put
                // into the row.
                try (Cursor data = resolver.query(Data.CONTENT_URI,
                        new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4,
                                Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10,
                                Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15},
                        Data.RAW_CONTACT_ID + " = ?", new String[]{contacts.getString(0)}, null)) {
                    while (data != null && data.moveToNext()) {
                        ContentValues row = new ContentValues();
                        row.put(Data.RAW_CONTACT_ID, copy);
                        row.put(Data.MIMETYPE, data.getString(0));
                        for (int i = 1; i < data.getColumnCount(); i++) {
                            // Blob columns, such as a photo, must be read with getBlob; every
                            // other type, numbers and nulls included, is copied through getString.
                            if (data.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                                row.put(data.getColumnName(i), data.getBlob(i));
                            } else {
                                row.put(data.getColumnName(i), data.getString(i));
                            }
                        }
                        resolver.insert(Data.CONTENT_URI, row);
                    }
                }
                // Counts raw contacts, not data rows: 3 contacts with 5 data rows each give 3.
                count++;
            }
        }
        return count;
    }
}
