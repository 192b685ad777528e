package com.gallavio.contacts.work;

import android.content.Context;

import com.gallavio.contacts.ContactsSync;
import com.gallavio.contacts.ContactsSyncConfiguration;
import com.gallavio.contacts.sync.SyncConfig;
import com.gallavio.contacts.sync.SyncException;
import com.gallavio.contacts.sync.SyncManagerI;
import com.gallavio.contacts.sync.SyncSource;
import com.gallavio.contacts.syncml.protocol.DevInf;
import com.gallavio.contacts.syncml.spds.DeviceConfig;
import com.gallavio.contacts.syncml.spds.SyncMLAnchor;
import com.gallavio.contacts.syncml.spds.SyncManager;
import com.gallavio.util.Log;

/**
 *
 * This class can be used to perform a sync
 *
 */
class SyncTask {

    private static final String TAG_LOG = SyncTask.class.getSimpleName();

    // --------------------------------------------------------------- Constants

    public final static int REFRESH_FROM_SERVER = 0;
    public final static int REFRESH_TO_SERVER = 1;


    // --------------------------------------------------------------- Private data

    private final SyncConfig syncConfig;
    private final DeviceConfig deviceConfig;
    private final DevInf serverDevInf;
    private final SyncSource syncSource;
    private final Context appContext;

    /**
     * The SyncManager to perform all the low-level job related to the sync
     * procedure.
     */
    private final SyncManagerI manager;

    /**
     *
     * If the sync process fails with an exception, it is stored here in order
     * to be reported as exit status to the caller.
     */
    private SyncException syncException = null;


    /**
     * Set only through setResetMode. It is read when synchronize picks the sync mode.
     */
    private boolean reset;
    private int resetDirection;
    private boolean isCancelled;
    // -------------------------------------------------------------- Methods

    /**
     * Builds a new SyncTask with the given config and parameters.
     */
    public SyncTask(SyncSource syncSrc, SyncConfig syncConfig, DeviceConfig deviceConfig, DevInf serverDevInf, Context appContext) {
        syncSource = syncSrc;
        this.syncConfig = syncConfig;
        this.deviceConfig = deviceConfig;
        this.serverDevInf = serverDevInf;
        this.appContext = appContext;

        manager = createManager(syncConfig, deviceConfig, appContext);
    }

    /**
     * Cancel the sync operation.
     */
    public void cancel() {
        if(Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Cancelling sync");
        }
        if(manager != null) {
            manager.cancel();
        }
        isCancelled = true;
    }

    /**
     * Set reset mode.
     */
    public void setResetMode(boolean reset, final int direction) {
        this.reset = reset;
        this.resetDirection = direction;
    }

    /**
     * Checks whether the sync process did abort or not.
     */
    public boolean isCancelled() {
        // A stored exception with code 5 or 418 is reported as cancelled, even if cancel() was
        // never called.
        if (syncException != null &&
                (syncException.getCode() == 5 || syncException.getCode() == 418)) {
            return true;
        }
        return isCancelled;
    }

    /**
     * Checks whether the sync process has failed
     */
    public boolean isFailed() {
        return (syncException != null);
    }

    /**
     * Called at the end of sync process.
     */
    protected void syncEnded() {
        // Set client nonce
        final ContactsSyncConfiguration configuration = ContactsSync.getInstance().configuration();
        if (configuration != null && configuration.getSyncConfig() != null) {
            configuration.setClientNonce(configuration.getSyncConfig().clientNonce);
        }
        isCancelled = false;
    }

    /**
     * Returns an instance of a SyncManager. It provides the low-level
     * management for the sync process.
     */
    private SyncManagerI createManager(SyncConfig config, DeviceConfig deviceConfig, Context context) {
        adaptDeviceConfig(deviceConfig);
        return new SyncManager(config, deviceConfig, context);
    }

    /**
     * Runs the synchronization unless it was cancelled, then ends the sync.
     */
    public synchronized void sync() {
        if (isCancelled()) {
            Log.error(TAG_LOG, "Sync has been cancelled");
            return;
        }

        try {
            synchronize();
        } catch (Throwable t) {
            Log.error(TAG_LOG, "Exception caught during synchronization", t);
        } finally {
            syncEnded();
        }
    }

    // ------------------------------------------------------- Private methods

    /**
     * This method performs the synchronization process:
     * it calls the underlying manager to synchronize the source.
     * As soon as an error occurs it is stored as the sync exception.
     */
    private void synchronize() throws SyncException {
        if(Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "synchronize");
        }

        if (isCancelled) {
            return;
        }

        if(!isCancelled) {
            try {
                final ContactsSyncConfiguration configuration = ContactsSync.getInstance().configuration();
                boolean askForServerCaps = true;
                // Server caps are skipped only when the user is logged in, no caps request is
                // forced, and server DevInf is stored.
                boolean initInfoStored = (configuration.isLoggedIn()) && (!configuration.getForceServerCapsRequest());
                if (initInfoStored) {
                    if (configuration.getServerDevInf() != null) {
                        askForServerCaps = false;
                    }
                }

                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG, "Asking for server caps: " + askForServerCaps);
                }

                int syncMode;
                if (reset) {
                    syncMode = prepareRefresh(resetDirection);
                } else {
                    syncMode = syncSource.getConfig().getSyncMode();
                }

                // Check if the anchors were reset or it is the first sync
                SyncMLAnchor anchor = (SyncMLAnchor) syncSource.getConfig().getSyncAnchor();
                // A zero anchor overrides every mode, including a reset, with 201.
                if (anchor.getLast() == 0) {
                    if (Log.isLoggable(Log.INFO)) {
                        Log.info(TAG_LOG, "Forcing a full sync because the anchor is zero");
                    }
                    // slow sync
                    syncMode = 201;
                }

                manager.sync(syncSource, syncMode, askForServerCaps);

            } catch (Exception e) {
                // Other exceptions are wrapped with code 400 and their toString text.
                if(e instanceof SyncException) {
                    syncException = (SyncException)e;
                } else {
                    syncException = new SyncException(400, e.toString());
                }
            }
        }
    }

    /**
     * Direction 0 gives 205 and 1 gives 203. Anything else throws, and synchronize records that as
     * a code 400 failure.
     */
    public int prepareRefresh(final int direction) {
        int syncMode;
        switch (direction) {
            case REFRESH_FROM_SERVER:
                // refresh from server
                syncMode = 205;
                break;
            case REFRESH_TO_SERVER:
                // refresh from client
                syncMode = 203;
                break;
            default: throw new IllegalArgumentException("Invalid refresh direction " + direction);
        }
        return syncMode;
    }

    /**
     * Set appropriate WBXML encoding setting
     *
     * @param deviceConfig device config
     */
    private void adaptDeviceConfig(DeviceConfig deviceConfig) {
        // Sets the WBXML flag on the DeviceConfig passed in before the manager is built from it.
        if (ContactsSync.getInstance().customization().getUseWbxml()) {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "WBXML usage is forced by Customization");
            }
            deviceConfig.setWBXML(true);
        } else {
            if (Log.isLoggable(Log.TRACE)) {
                Log.trace(TAG_LOG, "WBXML disabled");
            }
            deviceConfig.setWBXML(false);
        }
    }
}
