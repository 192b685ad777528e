/*
 * Runs a one-time check of transcoding statuses for remote videos, gated by a pending flag in the
 * configuration. upgradeIfNeeded calls upgrade, which reads the guids of remote video rows from
 * the gallery metadata table on the calling thread. It then hands those guids to a
 * TranscodingStatusFetcher on a new background thread. The flag is cleared once that thread has
 * been started, so the fetch is not repeated on a later run even if it fails.
 */
package com.gallavio.client.upgrade;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.TranscodingStatusFetcher;
import com.gallavio.client.source.metadata.GalleryMetadata;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.Vector;

public class TranscodingUpgrader {
    private final static String TAG_LOG = TranscodingUpgrader.class.getSimpleName();

    public boolean upgradeIfNeeded() {
        if (getConfiguration().isTranscodingUpgradePending()) {
            Log.info(TAG_LOG, () -> "Performing Transcoding upgrade");
            upgrade();
            Log.info(TAG_LOG, () -> "Transcoding upgrade completed");
            getConfiguration().setTranscodingUpgradePending(false);
            return true;
        } else {
            return false;
        }

    }

    protected void upgrade() {
        checkForTranscodingStatuses();
    }

    private void checkForTranscodingStatuses() {
        final TranscodingStatusFetcher transcodingStatusFetcher = new TranscodingStatusFetcher(
                getVidIds(),
                new SapiSyncHandler(Controller.getInstance().getConfiguration())
        );
        // getVidIds has already run before this thread starts, so the table query blocks the
        // caller and only the status fetch runs in the background; a SapiException is logged and
        // not retried.
        new Thread(() -> {
            try {
                transcodingStatusFetcher.getTranscodingStatuses(
                        Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048),
                        PlatformFactory.createNetworkStatus()
                );
            } catch (SapiException e) {
                Log.error(TAG_LOG, "Failed to fetch video status", e);
            }
        }).start();
    }

    /**
     * Collects the guid of each row that is both a remote item and a video. Any exception while
     * reading returns null instead of a partial list, and the result set and the table are closed
     * in either case.
     */
    private Vector<String> getVidIds() {
        Table metadata = new GalleryMetadata().getMetadataTable();
        Vector<String> vidIds = new Vector<>();
        QueryResult metadataObjects = null;

        try {
            metadata.open();
            metadataObjects = metadata.query();
            while (metadataObjects.hasMoreElements()) {
                Tuple currentTuple = metadataObjects.nextElement();

                if (MediaMetadataUtils.isRemoteItem(currentTuple) && isVideo(currentTuple)) {
                    vidIds.add(
                            currentTuple.getStringField(currentTuple.getColIndexOrThrow("guid"))
                    );
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to get video ids", e);
            return null;
        } finally {
            if (metadataObjects != null) {
                try {
                    metadataObjects.close();
                } catch (Exception ignored) {}
            }
            try {
                metadata.close();
            } catch (Exception ignored) {}
        }
        return vidIds;
    }

    private boolean isVideo(Tuple currentTuple) {
        // equals is called on the field value, so matching is exact and case-sensitive: "video"
        // matches and "Video" does not; a null media_type throws here, and getVidIds turns that
        // into a null result.
        return currentTuple.getStringField(currentTuple.getColIndexOrThrow("media_type")).equals("video");
    }

    private Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }
}
