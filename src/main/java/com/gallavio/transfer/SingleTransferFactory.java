/*
 * Builds an executable transfer from a queued one; the engine treats a null result as not
 * required.
 */
package com.gallavio.transfer;

public interface SingleTransferFactory<ST extends SingleTransfer, PT extends PendingTransfer> {
    ST create(PT pendingTransfer);
}
