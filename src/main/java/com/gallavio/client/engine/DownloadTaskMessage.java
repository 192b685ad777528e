/*
 * The status and task are fixed at construction. The item id, full name, source and error code are
 * filled in by the sender through setters after the message is created; until set they stay null,
 * or at the no-error code.
 */
package com.gallavio.client.engine;

import com.gallavio.sync.SyncSource;
import com.gallavio.util.bus.BusMessage;

/**
 * Sent on the bus as an item download task goes through its life: scheduled (0), started (1),
 * restarted (2) and completed (3). The completed message carries the task's error code, -1 for
 * success.
 */
public class DownloadTaskMessage extends BusMessage {

    /**
     * Only these four values are defined; the constructor does not check that a status is one of
     * them.
     */
    public static final int STATUS_SCHEDULED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_RESTARTED = 2;
    public static final int STATUS_COMPLETED = 3;

    private final int status;
    private final ItemDownloadTask task;
    private Long itemId;
    private String fullName;
    private SyncSource itemSource;
    /**
     * Defaults to ItemTask.ERROR_CODE_NONE, so messages for the first three statuses need no
     * setErrorCode call.
     */
    private int errorCode = ItemTask.ERROR_CODE_NONE;

    public DownloadTaskMessage(int status, ItemDownloadTask task) {
        this.status = status;
        this.task = task;
    }

    public int getStatus() {
        return status;
    }

    public ItemDownloadTask getTask() {
        return task;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public SyncSource getItemSource() {
        return itemSource;
    }

    public void setItemSource(SyncSource itemSource) {
        this.itemSource = itemSource;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
