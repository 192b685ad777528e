/*
 * Stores queued transfers and serves the provider's three next-item queries (any, forced, small).
 * It also handles deletes and updates for outcomes, streams all entries, and checks and restores
 * failed and blocked ones.
 */
package com.gallavio.transfer;

import io.reactivex.Observable;

import java.util.List;

public interface PendingTransferRepository<PT extends PendingTransfer> {

    PT getNext();

    PT getNextForced();

    PT getNextSmall();

    Observable<List<PT>> getAll();

    void delete(PT pendingTransfer);

    void update(PT pendingTransfer);

    boolean hasFailedTransfers();

    boolean hasBlockedTransfers();

    boolean hasBlockedTransfersDueToMissingServiceCondition();

    void restoreFailedTransfers();

    void restoreBlockedTransfers();

    void restoreBlockedTransfersDueToMissingServiceCondition();
}
