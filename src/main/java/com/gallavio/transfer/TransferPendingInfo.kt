/*
 * Holds a pending batch's item count, its first item, and flags for blocked, failed,
 * unaccepted-terms or missing-email items.
 */
package com.gallavio.transfer

data class TransferPendingInfo<T : BasicItemInfo>(
        val itemsCount: Int,
        val firstItemInfo: T,
        val hasBlockedItems: Boolean,
        val hasFailedItems: Boolean,
        val hasTermsAndConditionNotAcceptedItems: Boolean = false,
        val hasMandatoryEmailNotSetItems: Boolean = false
)
