package com.gallavio.transfer.upload;

/**
 * Thrown by PendingUploadFactory for an item larger than the maximum size allowed for uploads.
 */
public class ItemIsOversizeException extends Exception {
}
