/*
 * Reads onboarding statistics from the MediaStore for the camera buckets reported by the
 * controller's watch folder handler. Counts and sizes cover both images and videos, while random
 * picks use images only. On Android Q and later the queries filter by bucket name, and on earlier
 * versions by bucket id. Bucket lists and media utilities are read from the controller on each
 * access rather than cached.
 */
package com.gallavio.onboarding

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.gallavio.client.controller.Controller
import com.gallavio.util.MediaUtils
import io.reactivex.Observable
import io.reactivex.Single

class OnboardingMediaStoreInfoProvider : OnboardingMediaStoreInfoProviderI {

    private val mediaUtils: MediaUtils
        get() = Controller.getInstance().mediaUtils

    private val contentUris: List<Uri> = listOf(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    )

    private val bucketIds: List<Int>
        get() = Controller.getInstance().watchFolderHandler.dcimBuckets

    private val bucketNames: List<String>
        get() = Controller.getInstance().watchFolderHandler.dcimBucketsNames.toList()

    override fun getTotalItemsCount(): Single<Int> {
        // Emits the two content URIs in order and sums their results starting from zero, so with
        // no matches the Single yields 0 rather than an error.
        return Observable.fromIterable(contentUris)
                .map { uri ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mediaUtils.getItemsCountFromProviderWithBucketNames(uri, bucketNames)
                    } else {
                        mediaUtils.getItemsCountFromProviderWithBucketIds(uri, bucketIds)
                    }
                }
                .reduce(0) { total, increment -> total + increment }
    }

    /**
     * Same flow as the count, but the seed is 0L so sizes accumulate as Long, for example
     * 3000000000 bytes from images plus 2000000000 from videos.
     */
    override fun getTotalItemsSize(): Single<Long> {
        return Observable.fromIterable(contentUris)
                .map { uri ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mediaUtils.getItemsTotalSizeFromProviderWithBucketNames(uri, bucketNames)
                    } else {
                        mediaUtils.getItemsTotalSizeFromProviderWithBucketIds(uri, bucketIds)
                    }
                }
                .reduce(0L) { total, increment -> total + increment }
    }

    override fun getRandomItems(count: Int): Single<List<Uri>> {
        // Samples only from the images URI, and count is passed through unchanged to the media
        // utilities.
        return Single.just(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                .map { uri ->
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mediaUtils.getRandomItemsFromProviderWithBucketNames(uri, bucketNames, count)
                    } else {
                        mediaUtils.getRandomItemsFromProviderWithBucketIds(uri, bucketIds, count)
                    }
                }
    }
}
