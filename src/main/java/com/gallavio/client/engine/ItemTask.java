/*
 * Base for tasks that act on one item in a metadata table. It holds the item id, the table, the
 * sync source, a volatile cancellation flag and a weakly held set of progress listeners.
 * Subclasses decide what counts as cancelled or failed and keep lastPercentageCompleted and
 * targetSize up to date. Adding, removing and notifying listeners all synchronize on the task
 * instance, so a notification never runs while the set is being changed.
 */
package com.gallavio.client.engine;

import com.gallavio.storage.Table;
import com.gallavio.sync.SyncSource;
import com.gallavio.util.Progress;
import com.gallavio.util.WeakHashSet;

import java.util.Iterator;

public abstract class ItemTask extends BasicTask implements CancellableTask, ProgressNotifier{

    /**
     * ERROR_CODE_NONE is -1. The other codes run from 1000 to 1014 with no gaps, and each has its
     * own value.
     */
    public static final int ERROR_CODE_NONE         = -1;
    public static final int ERROR_CODE_GENERIC      = 1000;
    public static final int ERROR_CODE_NETWORK      = 1001;
    public static final int ERROR_CODE_SERVER_FULL  = 1002;
    public static final int ERROR_CODE_PAYMENT_REQUIRED = 1003;
    public static final int ERROR_CODE_CANCELLED    = 1004;
    public static final int ERROR_CODE_INVALID_ID   = 1005;
    public static final int ERROR_CODE_NOT_FOUND    = 1006;
    public static final int ERROR_CODE_EXPIRED      = 1007;
    public static final int ERROR_CODE_DEVICE_FULL  = 1008;
    public static final int ERROR_CODE_DEVICE_STORAGE_ERROR  = 1009;
    public static final int ERROR_CODE_SIZE_MISMATCH = 1010;
    public static final int ERROR_CODE_EXCEEDS_MAX_SIZE = 1011;
    public static final int ERROR_CODE_MANDATORY_EMAIL_NOT_SET  = 1012;
    public static final int ERROR_CODE_MANDATORY_TERMS_AND_CONDITION_NOT_ACCEPTED  = 1013;
    public static final int ERROR_CODE_TWIN_DETECTED               = 1014;

    protected SyncSource syncSource;
    /**
     * Volatile so that a cancel set on one thread is seen by the thread running the task.
     */
    protected volatile boolean cancelled = false;
    protected final Object lock = new Object();
    protected Long id;
    protected Table metadata;
    /**
     * Entries are weakly held, which is why notifyProgress skips null entries while iterating.
     */
    protected WeakHashSet progressListeners = new WeakHashSet();
    /**
     * Both start at -1, meaning no progress and no known size have been recorded yet.
     */
    protected int lastPercentageCompleted = -1;
    protected long targetSize = -1;


    public ItemTask(Long id, Table metadata) {
        this.id = id;
        this.metadata = metadata;
    }

    public Table getMetadataTable() {
        return metadata;
    }

    public void setSyncSource(SyncSource syncSource) {
        this.syncSource = syncSource;
    }

    public SyncSource getSyncSource() {
        return syncSource;
    }

    public Long getItemId() {
        return id;
    }

    public abstract boolean isCancelled();

    public abstract boolean isFailed();

    /**
     * The new listener immediately receives the last known progress. For example, 40% of 1000
     * bytes gives 400 of 1000. With both defaults at -1, completed works out to 0 and the total to
     * -1.
     */
    @Override
    public synchronized void addProgressListener(ProgressListener listener) {
        progressListeners.add(listener);
        long completed = ((long)(lastPercentageCompleted)) * targetSize / 100;
        Progress p = new Progress(completed, targetSize);
        listener.notifyProgress(p);
    }

    @Override
    public synchronized void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    /**
     * Listeners are called while holding the task's monitor, so a listener that blocks also blocks
     * add and remove calls on this task.
     */
    public synchronized void notifyProgress(Progress p) {
        Iterator it = progressListeners.iterator();

        while (it.hasNext()) {
            ProgressListener listener = (ProgressListener) it.next();
            if (listener == null) {
                continue;
            }
            listener.notifyProgress(p);
        }
    }


    protected boolean hasListeners() {
        return progressListeners.size()> 0;
    }
}
