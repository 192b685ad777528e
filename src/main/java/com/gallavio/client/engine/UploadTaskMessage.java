package com.gallavio.client.engine;

import com.gallavio.sync.SyncSource;
import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus as an item upload task goes through its life: started (1) and finished (3).
 * The finished message carries the task's error code (-1 for success, ItemTask.ERROR_CODE_CANCELLED
 * when cancelled) and the upload content status the server gave.
 */
public class UploadTaskMessage extends BusMessage {

    public static final int STATUS_STARTED = 1;
    public static final int STATUS_FINISHED = 3;

    private final int messageCode;
    private final Long itemId;
    private final SyncSource syncSource;
    private final int errorCode;
    private final long uploadStatus;

    public UploadTaskMessage(int messageCode, Long itemId, SyncSource syncSource, int errorCode, long uploadStatus) {
        this.messageCode = messageCode;
        this.itemId = itemId;
        this.syncSource = syncSource;
        this.errorCode = errorCode;
        this.uploadStatus = uploadStatus;
    }

    public int getMessageCode() {
        return messageCode;
    }

    public Long getItemId() {
        return itemId;
    }

    public SyncSource getSyncSource() {
        return syncSource;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getUploadStatus() {
        return uploadStatus;
    }

    public boolean isStartMessage() {
        return messageCode == STATUS_STARTED;
    }

    public boolean isCompletedMessage() {
        return messageCode == STATUS_FINISHED && errorCode == ItemTask.ERROR_CODE_NONE;
    }

    public boolean isCancelled() {
        return messageCode == STATUS_FINISHED && errorCode == ItemTask.ERROR_CODE_CANCELLED;
    }

    public boolean isFailed() {
        return messageCode == STATUS_FINISHED && errorCode != ItemTask.ERROR_CODE_NONE
                && errorCode != ItemTask.ERROR_CODE_CANCELLED;
    }
}
