package com.gallavio.sapisync.source.util;

/**
 * A download that could not be completed. The code is 1 for a cancelled download, 2 when the
 * stream on the device failed, otherwise the HTTP status the server answered (0 if none).
 */
public class DownloadException extends Exception {

    private final long partialLength;
    private final int code;

    public DownloadException(String message, long partialLength, int code) {
        super(message);
        this.partialLength = partialLength;
        this.code = code;
    }

    /**
     * The number of bytes received before the download stopped.
     */
    public long getPartialLength() {
        return partialLength;
    }

    public int getCode() {
        return code;
    }
}
