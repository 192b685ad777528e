package com.gallavio.client.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs an update on the main thread when a table changes. Changes reported while an update is
 * still pending are folded into it. After onDestroy nothing runs any more.
 */
public class MetadataTableBasicUpdater {

    private final Runnable update;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean pending = new AtomicBoolean(false);
    private volatile boolean destroyed = false;

    private final Runnable runUpdate = new Runnable() {
        @Override
        public void run() {
            pending.set(false);
            if (!destroyed) {
                update.run();
            }
        }
    };

    public MetadataTableBasicUpdater(Runnable update) {
        this.update = update;
    }

    /**
     * The table changed.
     */
    public void metadataChanged() {
        if (!destroyed && pending.compareAndSet(false, true)) {
            handler.post(runUpdate);
        }
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacks(runUpdate);
    }
}
