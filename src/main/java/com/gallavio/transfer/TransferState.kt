/*
 * Describes a transfer as a status plus an optional current item, progress and item count; the
 * companion builds the common starting states.
 */
package com.gallavio.transfer

import com.gallavio.util.Progress

data class TransferState<out T : BasicTransferItemInfo>(
    val status: TransferStatus,
    val itemInfo: T? = null,
    val progress: Progress? = null,
    val itemsCount: Int? = null
) {
    companion object {
        /**
         * Only the status is set here, so item, progress and count stay null.
         */
        fun <T : BasicTransferItemInfo> initialState() =
                TransferState<T>(TransferStatus.Idle)

        fun <T : BasicTransferItemInfo> pending() =
                TransferState<T>(TransferStatus.Pending)
    }
}
