package com.gallavio.client.watchfolders;

import java.util.Vector;

/**
 * Lists the folder buckets of one kind of device media.
 */
public interface BucketExtractor {

    Vector<WatchFolderBucket> extractBucketList();
}
