package com.gallavio.contacts.syncml.spds;

import android.content.Context;

import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.sync.SyncException;
import com.gallavio.contacts.sync.SyncManagerI;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.util.Log;

/**
 * The SyncML session of one source with the server at the sync URL.
 */
public class SyncManager implements SyncManagerI {

    private static final String TAG_LOG = SyncManager.class.getSimpleName();

    /** SyncML status: the operation was cancelled by the user. */
    private static final int CANCELLED = 5;
    /** SyncML status: the optional feature is not supported. */
    private static final int NOT_SUPPORTED = 406;

    private final SyncConfig config;
    private final DeviceConfig deviceConfig;
    private final Context context;
    private volatile boolean cancelled;

    public SyncManager(SyncConfig config, DeviceConfig deviceConfig, Context context) {
        this.config = config;
        this.deviceConfig = deviceConfig;
        this.context = context;
    }

    /**
     * The SyncML message exchange is not in the app yet: the session ends with status 406 and the
     * source's anchor is left as it was, so the next sync starts the same way.
     */
    @Override
    public void sync(SyncSource source, int syncMode, boolean askServerDevInf) throws SyncException {
        if (cancelled) {
            throw new SyncException(CANCELLED, "Sync cancelled");
        }
        Log.info(TAG_LOG, "Sync of " + source.getConfig().getName() + " with mode " + syncMode
                + " at " + config.syncUrl);
        throw new SyncException(NOT_SUPPORTED, "SyncML exchange not available");
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
