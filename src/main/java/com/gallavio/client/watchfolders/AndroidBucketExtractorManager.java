/*
 * Supplies the base extractor manager with two AndroidBucketExtractor instances, one for picture
 * URIs and one for video URIs. Each reads the matching MediaStore bucket id and display name
 * columns. The extractors are built fresh on each call and share the context given to the
 * constructor.
 */
package com.gallavio.client.watchfolders;

import android.content.Context;
import android.provider.MediaStore;

import com.gallavio.android.source.media.AndroidMediaContentResolver;
import com.gallavio.client.source.BucketExtractorManager;
import com.gallavio.client.source.WatchFolderHandler;

import java.util.Vector;

public class AndroidBucketExtractorManager extends BucketExtractorManager {
    private final Context context;

    public AndroidBucketExtractorManager(WatchFolderHandler watchFolderHandler, Context context) {
        super(watchFolderHandler);
        this.context = context;
    }

    @Override
    protected Vector<BucketExtractor> generateBucketExtractors() {
        Vector<BucketExtractor> bucketExtractors = new Vector<>();

        bucketExtractors.add(new AndroidBucketExtractor(
                context,
                AndroidMediaContentResolver.getPicturesUris(),
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        ));

        // Videos use the MediaStore.Video column constants, so picture and video buckets are
        // listed by separate queries.
        bucketExtractors.add(new AndroidBucketExtractor(
                context,
                AndroidMediaContentResolver.getVideosUris(),
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME
        ));
        return bucketExtractors;
    }

}
