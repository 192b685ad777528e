/*
 * Chooses which queued transfer may run, given the current network status and connection
 * constraint, by calling one of the repository's query methods. On Wi-Fi any next transfer is
 * allowed. On a 3G or roaming link the constraint narrows the choice. Any other status, or any
 * constraint not handled, yields null, meaning nothing should run.
 */
package com.gallavio.transfer;

import com.gallavio.network.NetworkConstraint;
import com.gallavio.network.NetworkStatus;

public class PendingTransferProvider<PT extends PendingTransfer> {

    private final PendingTransferRepository<PT> pendingTransferRepository;

    /**
     * Static factory that does the same as the protected constructor.
     */
    public static <PT extends PendingTransfer> PendingTransferProvider from(PendingTransferRepository<PT> pendingTransferRepository) {
        return new PendingTransferProvider<>(pendingTransferRepository);
    }

    protected PendingTransferProvider(PendingTransferRepository<PT> pendingTransferRepository) {
        this.pendingTransferRepository = pendingTransferRepository;
    }

    /**
     * Each call queries the repository, so the answer reflects the queue at that moment. A null
     * status or constraint makes the switch throw NullPointerException.
     */
    public PT getNext(NetworkStatus status, NetworkConstraint constraint) {
        switch (status) {
            case CONNECTED_WIFI:
                return pendingTransferRepository.getNext();
            case CONNECTED_3G:
            case CONNECTED_ROAMING:
                switch (constraint) {
                    case ANY:
                        return pendingTransferRepository.getNext();
                    case WIFI_ONLY:
                        // WIFI_ONLY on a mobile link lets only forced transfers through.
                        return pendingTransferRepository.getNextForced();
                    case WIFI_ONLY_LARGE_ITEMS:
                        // Small transfers are tried first. For example, on CONNECTED_3G with
                        // WIFI_ONLY_LARGE_ITEMS, if getNextSmall returns null, the next forced
                        // transfer is returned, and that may also be null.
                        PT pendingTransferToRun = pendingTransferRepository.getNextSmall();
                        return pendingTransferToRun != null ? pendingTransferToRun : pendingTransferRepository.getNextForced();
                    default:
                        return null;
                }
            default:
                return null;
        }
    }

    /**
     * Runs the same repository query as getNext and discards the transfer it finds.
     */
    public boolean hasNext(NetworkStatus status, NetworkConstraint constraint) {
        return getNext(status, constraint) != null;
    }

}
