package com.gallavio.transfer

/**
 * The state of a transfer queue as TransferViewModel combines it; each one has its own view state.
 */
sealed class TransferStatus {
    object Idle : TransferStatus()
    object Pending : TransferStatus()
    object Running : TransferStatus()
    object Paused : TransferStatus()
    object AutoPaused : TransferStatus()
    object Failed : TransferStatus()
    object NoConnection : TransferStatus()
    object NeedWifi : TransferStatus()
    object Roaming : TransferStatus()
    object NeedStorage : TransferStatus()
    object NeedStorageNoUpgrade : TransferStatus()
    object TermsAndConditionsNotAccepted : TransferStatus()
    object MandatoryEmailNotSet : TransferStatus()
}
