package com.gallavio.client.source;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.MediaUtils;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Which device folders (MediaStore buckets) are imported automatically: the DCIM buckets, found
 * by path (a bucket id is the hash of the lower-cased folder path) or, from Android Q on, by
 * name. It also keeps, per observed content Uri, the time stamp auto-import has reached.
 */
public abstract class WatchFolderHandler {

    private static final String CONF_KEY_TIMESTAMP = "AUTO_IMPORT_TIMESTAMP-";
    private static final String CONF_KEY_WATCHED_BUCKETS = "WATCHED_BUCKET_IDS";

    /**
     * Imports every item of one bucket.
     */
    public abstract Completable performFullImportForBucket(int bucketId);

    public List<Integer> getDCIMBuckets() {
        List<Integer> ids = new ArrayList<>();
        Vector<String> paths = getMediaUtils().getDCIMBuckets();
        for (String path : paths) {
            int id = getBucketId(path);
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public Set<String> getDCIMBucketsNames() {
        return getMediaUtils().getGuessedDCIMBucketNames();
    }

    /**
     * The DCIM buckets and the folders the user chose to watch.
     */
    public List<Integer> getAutoUploadBucketIds() {
        List<Integer> ids = getDCIMBuckets();
        for (Integer id : getWatchedBucketIds()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The folders (bucket ids) the user chose to watch beside the DCIM ones.
     */
    public List<Integer> getWatchedBucketIds() {
        List<Integer> ids = new ArrayList<>();
        for (String id : getConfiguration().loadStringKey(CONF_KEY_WATCHED_BUCKETS, "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(Integer.valueOf(id));
            }
        }
        return ids;
    }

    /**
     * Watches the bucket or stops watching it; a bucket watched from now on has its items
     * imported.
     */
    public Completable setBucketWatched(int bucketId, boolean watched) {
        List<Integer> ids = getWatchedBucketIds();
        ids.remove(Integer.valueOf(bucketId));
        if (watched) {
            ids.add(bucketId);
        }
        StringBuilder value = new StringBuilder();
        for (Integer id : ids) {
            value.append(value.length() > 0 ? "," : "").append(id);
        }
        Configuration configuration = getConfiguration();
        configuration.saveStringKey(CONF_KEY_WATCHED_BUCKETS, value.toString());
        configuration.commit();
        return watched ? performFullImportForBucket(bucketId) : Completable.complete();
    }

    public boolean isGlobalAutoImport() {
        return getConfiguration().isAutomaticImportItemsIntoDigitalLife();
    }

    /**
     * Whether new items of this bucket are imported. Below Q only the id is known; from Q on the
     * bucket name and relative path are given too and a DCIM bucket name or a path under DCIM
     * is enough.
     */
    public boolean isAutoImport(Integer bucketId, String bucketDisplayName, String relativePath) {
        if (!isGlobalAutoImport()) {
            return false;
        }
        if (bucketId != null && getAutoUploadBucketIds().contains(bucketId)) {
            return true;
        }
        if (bucketDisplayName != null && getDCIMBucketsNames().contains(bucketDisplayName)) {
            return true;
        }
        return relativePath != null && relativePath.startsWith("DCIM/");
    }

    /**
     * The time (milliseconds) from which items added or changed under the Uri are imported.
     */
    public long getTimestampForUri(String uri) {
        return getConfiguration().loadLongKey(CONF_KEY_TIMESTAMP + uri, System.currentTimeMillis());
    }

    public void updateTimestampForUri(String uri, long timestamp) {
        Configuration configuration = getConfiguration();
        configuration.saveLongKey(CONF_KEY_TIMESTAMP + uri, timestamp);
        configuration.commit();
    }

    /**
     * Starts the Uri's time stamp at now, unless it already has one.
     */
    public void initTimestampForUri(String uri) {
        if (getConfiguration().loadLongKey(CONF_KEY_TIMESTAMP + uri, -1) == -1) {
            updateTimestampForUri(uri, System.currentTimeMillis());
        }
    }

    /**
     * Moves the Uri's time stamp to now, so items found before are left to the scanners.
     */
    public void resetTimestampForUri(String uri) {
        updateTimestampForUri(uri, System.currentTimeMillis());
    }

    protected static int getBucketId(String path) {
        return path.toLowerCase(Locale.ROOT).hashCode();
    }

    protected Configuration getConfiguration() {
        return Controller.getInstance().getConfiguration();
    }

    protected MediaUtils getMediaUtils() {
        return Controller.getInstance().getMediaUtils();
    }
}
