/*
 * Drains the pending-transfer queue one item at a time. The provider picks the next transfer
 * allowed by the current network status and constraint, and the factory turns it into an
 * executable transfer. The result decides whether the entry is deleted or flagged and updated, and
 * whether the loop goes on. The loop stops at the first result that blocks further work. Once it
 * ends, a retry is scheduled if failed transfers, or transfers blocked by a missing service
 * condition, remain.
 */
package com.gallavio.transfer;

import com.gallavio.network.NetworkConstraintObserverI;
import com.gallavio.network.NetworkStatusObserver;
import com.gallavio.util.Log;

import java.util.concurrent.TimeUnit;

public class TransferEngine<ST extends SingleTransfer, PT extends PendingTransfer> {

    /**
     * Delay before a retry is requested: 10, in the minutes unit below.
     */
    public static final int TRANSFER_RETRY_INTERVAL = 10;
    public static final TimeUnit TRANSFER_RETRY_INTERVAL_TIME_UNIT = TimeUnit.MINUTES;

    protected final PendingTransferProvider<PT> pendingTransferProvider;
    protected final SingleTransferFactory<ST, PT> singleTransferFactory;
    protected final PendingTransferRepository<PT> pendingTransferRepository;
    protected final NetworkStatusObserver networkStatusObserver;
    protected final NetworkConstraintObserverI networkConstraintObserver;
    protected final TransferRetrierI transferRetrier;
    protected final String logTag;

    public TransferEngine(
            SingleTransferFactory<ST, PT> singleTransferFactory,
            PendingTransferRepository<PT> pendingTransferRepository,
            NetworkStatusObserver networkStatusObserver,
            NetworkConstraintObserverI networkConstraintObserver,
            TransferRetrierI transferRetrier,
            String logTag) {
        // The provider wraps the same repository, so its queries see the deletes and updates made
        // here.
        this.pendingTransferProvider = new PendingTransferProvider<>(pendingTransferRepository);
        this.singleTransferFactory = singleTransferFactory;
        this.pendingTransferRepository = pendingTransferRepository;
        this.networkStatusObserver = networkStatusObserver;
        this.networkConstraintObserver = networkConstraintObserver;
        this.transferRetrier = transferRetrier;
        this.logTag = logTag;
    }

    /**
     * Returns true only when no allowed transfer is left under the current network rules. Returns
     * false when a result stopped the loop early. The retry check runs in both cases.
     */
    public final boolean transfer() {
        Log.info(logTag, () -> "Executing all pending transfers");
        PT pendingTransfer = getNextPendingTransfer();
        boolean completed = true;
        while (pendingTransfer != null) {
            TransferResult result = transfer(pendingTransfer);
            if (!handleTransferResult(result, pendingTransfer)) {
                completed = false;
                break;
            } else {
                pendingTransfer = getNextPendingTransfer();
            }
        }
        scheduleRetryIfNeeded();
        Log.info(logTag, () -> "No more pending transfers");
        return completed;
    }

    private PT getNextPendingTransfer() {
        // Status and constraint are re-read on every call, so a network change during the loop
        // alters which transfer, if any, comes next.
        return pendingTransferProvider.getNext(networkStatusObserver.getCurrentStatus(), networkConstraintObserver.getStatus());
    }

    private TransferResult transfer(PT pendingTransfer) {
        Log.info(logTag, () -> "Executing " + pendingTransfer);
        ST transfer = singleTransferFactory.create(pendingTransfer);
        // A null from the factory counts as NOT_REQUIRED, so that queue entry is deleted.
        return transfer != null ? transfer.execute() : TransferResult.NOT_REQUIRED;
    }

    private void scheduleRetryIfNeeded() {
        // Checked after every run, even when the loop stopped early. Plain blocked transfers are
        // not checked here and so do not trigger a retry.
        if (pendingTransferRepository.hasFailedTransfers() || pendingTransferRepository.hasBlockedTransfersDueToMissingServiceCondition()) {
            transferRetrier.retry(TRANSFER_RETRY_INTERVAL, TRANSFER_RETRY_INTERVAL_TIME_UNIT);
        }
    }

    /**
     * Returns true to continue with the next transfer and false to stop the loop. Subclasses may
     * override it.
     */
    protected boolean handleTransferResult(TransferResult result, PT pendingTransfer) {
        Log.info(logTag, () -> "Transfer completed with result: " + result);
        switch(result) {
            case SUCCESS:
            case NOT_REQUIRED:
            case EXCEEDS_MAX_SIZE:
                // These results finish the entry, so it leaves the queue.
                pendingTransferRepository.delete(pendingTransfer);
                break;
            case STORAGE_FULL:
                // Either way the loop stops. The flag is set and persisted only the first time, so
                // a repeated full-storage result skips the update.
                if (pendingTransfer.isStorageFull()) {
                    return false;
                } else {
                    pendingTransfer.setStorageFull(true);
                    pendingTransferRepository.update(pendingTransfer);
                    return false;
                }
            case MANDATORY_EMAIL_NOT_SET:
                // Same pattern: the flag is persisted once, and then the loop stops.
                if (!pendingTransfer.isMandatoryEmailNotSet()) {
                    pendingTransfer.setMandatoryEmailNotSet(true);
                    pendingTransferRepository.update(pendingTransfer);
                }
                // falls through: stops the transfer loop
            case INTERRUPTED:
                return false;
            case TERMS_AND_CONDITION_NOT_ACCEPTED:
                if (!pendingTransfer.isTermsAndConditionNotAccepted()) {
                    pendingTransfer.setTermsAndConditionNotAccepted(true);
                    pendingTransferRepository.update(pendingTransfer);
                }
                return false;
            case FAILED:
                // A failure is recorded on the entry, but the loop moves on to the next transfer.
                pendingTransfer.setFailed(true);
                pendingTransferRepository.update(pendingTransfer);
                break;
            default:
                // Any other result stops the loop without changing the entry.
                return false;
        }
        return true;
    }

}
