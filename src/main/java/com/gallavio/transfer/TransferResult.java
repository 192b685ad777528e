package com.gallavio.transfer;

/**
 * Outcome of one SingleTransfer; TransferEngine maps it to delete, flag or stop.
 */
public enum TransferResult {
    SUCCESS,
    NOT_REQUIRED,
    EXCEEDS_MAX_SIZE,
    STORAGE_FULL,
    MANDATORY_EMAIL_NOT_SET,
    TERMS_AND_CONDITION_NOT_ACCEPTED,
    INTERRUPTED,
    FAILED
}
