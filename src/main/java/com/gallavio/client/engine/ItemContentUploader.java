package com.gallavio.client.engine;

import com.gallavio.storage.Tuple;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source that sends an item (its metadata and its content) to the server. ItemUploadTask hands
 * it the item's row and content; the uploader reports the bytes sent through
 * {@link ItemUploadTask#queryProgress(long)} and stops when {@link ItemUploadTask#isCancelled()}.
 */
public interface ItemContentUploader {

    /**
     * @return the item's upload content status after the upload, as the server gives it (e.g. 2
     *         for sent, 5 for an illicit and 7 for an infected content)
     * @throws ItemUploadException when the server refuses the item; its code is one of
     *                             ItemTask's ERROR_CODE_* values
     * @throws IOException         when the connection fails
     */
    long uploadItem(Tuple item, InputStream content, ItemUploadTask task) throws ItemUploadException, IOException;

    /**
     * A refused upload: the code is one of ItemTask's ERROR_CODE_* values (1002 the cloud is full,
     * 1011 the item exceeds the maximum size, 1012 the mandatory e-mail is not set, 1013 the terms
     * and conditions are not accepted...).
     */
    class ItemUploadException extends Exception {

        private final int errorCode;

        public ItemUploadException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
