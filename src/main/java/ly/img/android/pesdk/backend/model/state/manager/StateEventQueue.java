/*
 * Buffers ModelLists in two queues. Items from enqueue go to the ModelListener's onModelAdded on
 * the calling thread during flush. Items from enqueueProcessed go to onModelRemoved later, in a
 * task posted to the main thread. Both enqueue methods first give the item this queue's
 * StateHandler and key set. flush drains the pending queue, then posts the removal task unless one
 * is already waiting.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.ModelList;
import ly.img.android.pesdk.backend.model.ModelListener;
import ly.img.android.pesdk.utils.ItemList;
import ly.img.android.pesdk.utils.ThreadUtils;

public class StateEventQueue {
    protected StateHandler stateHandler;
    protected ModelListener itemHandler;
    protected HashSet<String> keys;

    private ItemList<ModelList> pending;
    private ItemList<ModelList> processed;

    /**
     * flush sets this when it posts the task, and the task clears it first thing. Several flushes
     * before the task runs therefore post it only once. Items added after the clear are handled by
     * the post from the next flush.
     */
    private AtomicBoolean runScheduled = new AtomicBoolean(false);

    private ThreadUtils.MainThreadTask flushRunnable = new ThreadUtils.MainThreadTask() {
        @Override
        public void run() {
            runScheduled.set(false);

            if (processed.readLock()) {
                try {

                    int index = 0;
                    ModelList item;
                    // The loop ends only when get returns null, so get is expected to return null
                    // past the last item.
                    while ((item = processed.get(index++)) != null) {
                        itemHandler.onModelRemoved(item);
                    }
                } finally {
                    processed.clear();
                }
            }
        }
    };

    public StateEventQueue(StateHandler stateHandler, HashSet<String> keys,
                           ModelListener itemHandler) {
        this.stateHandler = stateHandler;
        this.itemHandler = itemHandler;
        this.keys = keys;

        this.pending = new ItemList<>();
        this.processed = new ItemList<>();
    }

    public void enqueue(ModelList item) {
        item.collectDependencies(stateHandler, keys);
        pending.add(item);
    }

    public void enqueueProcessed(ModelList item) {
        item.collectDependencies(stateHandler, keys);
        processed.add(item);
    }

    public void flush() {

        if (pending.readLock()) {
            try {

                int index = 0;
                ModelList item;
                while ((item = pending.get(index++)) != null) {
                    itemHandler.onModelAdded(item);
                }

            } finally {
                pending.clear();
            }
        }
        if(runScheduled.compareAndSet(false, true)) {
            ThreadUtils.runOnMainThread(flushRunnable);
        }
    }
}
