/*
 * One executable transfer, whose execute call reports its outcome as a TransferResult.
 */
package com.gallavio.transfer;

public interface SingleTransfer {
    TransferResult execute();
}
