/*
 * Binds the seven-day dismissal logic to a fixed upload key and the shared current-time source;
 * getInstance builds a new object on each call, and all of them read and write that same key in
 * the given store.
 */
package com.gallavio.dal;

import com.gallavio.preferences.Store;
import com.gallavio.util.CurrentTimeMillis;

public class UploadNotificationDismissedRepository extends TransferNotificationDismissedRepository {

    private static final String UPLOAD_LAST_DISMISSED_TIMESTAMP = "UPLOAD_LAST_DISMISSED_TIMESTAMP";

    public static UploadNotificationDismissedRepository getInstance(com.gallavio.preferences.Store store) {
        return new UploadNotificationDismissedRepository(store, CurrentTimeMillis.getInstance());
    }

    protected UploadNotificationDismissedRepository(Store store, CurrentTimeMillis currentTimeMillis) {
        super(store, UPLOAD_LAST_DISMISSED_TIMESTAMP, currentTimeMillis);
    }
}
