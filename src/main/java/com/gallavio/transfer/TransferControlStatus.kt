package com.gallavio.transfer

/**
 * The user's play/pause choice for a transfer queue, kept in the Store.
 */
enum class TransferControlStatus {
    Playing,
    Paused
}
