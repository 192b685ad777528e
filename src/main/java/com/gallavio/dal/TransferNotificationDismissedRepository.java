/*
 * Remembers when a transfer notification was dismissed, under a key chosen by the subclass, and
 * treats it as dismissed for seven days after that time. The value -1 marks a reset or
 * never-dismissed state, which always reads as not dismissed. Time comes from the injected clock,
 * so tests can control it.
 */
package com.gallavio.dal;

import com.gallavio.preferences.Store;
import com.gallavio.util.CurrentTimeMillis;

import java.util.concurrent.TimeUnit;

public class TransferNotificationDismissedRepository {

    private static final long UNDEFINED = -1;
    private final Store store;
    private final CurrentTimeMillis currentTimeMillis;
    private final String storeKey;

    private static final long NOTIFICATION_DISMISSED_TIMEOUT = TimeUnit.DAYS.toMillis(7);

    protected TransferNotificationDismissedRepository(Store store, String storeKey, CurrentTimeMillis currentTimeMillis) {
        this.store = store;
        this.storeKey = storeKey;
        this.currentTimeMillis = currentTimeMillis;
    }


    public void resetDismissedTransferStatus() {
        store.put(storeKey, UNDEFINED);
    }

    public void setTransferNotificationDismissed() {
        store.put(storeKey, currentTimeMillis.get());
    }

    public boolean isTransferNotificationDismissed() {
        long lastTransferInProgressDismissedTimestamp = store.get(storeKey, long.class, UNDEFINED);
        if (lastTransferInProgressDismissedTimestamp == UNDEFINED) {
            return false;
        }

        // Strict comparison: dismissed at time t, the result is true at t plus six days and false
        // from exactly t plus seven days onward.
        return (currentTimeMillis.get() < lastTransferInProgressDismissedTimestamp + NOTIFICATION_DISMISSED_TIMEOUT);
    }
}
