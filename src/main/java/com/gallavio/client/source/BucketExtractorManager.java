/*
 * Gathers watch-folder buckets from extractors that a subclass supplies, on a background thread,
 * and caches the merged result. scanBuckets first asks generateBucketExtractors for the
 * extractors. updateBucketEntries then merges their lists, drops duplicates and any bucket whose
 * id is among the handler's DCIM bucket ids, and sorts by name. getAllWatchFolderBuckets reads the
 * cached list afterwards.
 */
package com.gallavio.client.source;

import com.gallavio.client.watchfolders.BucketExtractor;
import com.gallavio.client.watchfolders.WatchFolderBucket;
import com.gallavio.functional.Optional;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public abstract class BucketExtractorManager {

    protected abstract Vector<BucketExtractor> generateBucketExtractors();
    private Optional<List<WatchFolderBucket>> bucketEntries = Optional.empty();
    private Optional<Vector<BucketExtractor>> bucketExtractors = Optional.empty();
    private final WatchFolderHandler watchFolderHandler;

    public BucketExtractorManager(WatchFolderHandler watchFolderHandler) {
        this.watchFolderHandler = watchFolderHandler;
    }

    /**
     * Before any list has been built this returns a fresh empty list; afterwards it returns the
     * cached list itself.
     */
    public List<WatchFolderBucket> getAllWatchFolderBuckets() {

        if (bucketEntries.isPresent()) {
            return bucketEntries.get();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Runs on the computation scheduler. The Maybe completes empty if no list was ever built, as
     * when generateBucketExtractors keeps returning null; a null on a later scan leaves the
     * earlier list in place, and that list is emitted again.
     */
    public Maybe<List<WatchFolderBucket>> scanBuckets() {
        return Completable.fromAction(() -> {
            initBucketExtractors();
            updateBucketEntries();
        })
                .andThen(Maybe.fromCallable(() -> bucketEntries.map(list -> list).orElse(null)))
                .subscribeOn(Schedulers.computation());
    }

    private void initBucketExtractors() {
        bucketExtractors = Optional.ofNullable(generateBucketExtractors());
    }


    /**
     * Duplicates are found with contains, so the buckets' equals decides them and the first copy
     * met is kept. The sort lowercases both names, so "apple" comes before "Banana".
     */
    void updateBucketEntries() {

        if (!bucketExtractors.isPresent()) {
            return;
        }

        List<WatchFolderBucket> bucketEntriesList = new ArrayList<>();

        List<Integer> dcimBucketIds = watchFolderHandler.getDCIMBuckets();

        for (BucketExtractor bucketExtractor : bucketExtractors.get()) {
            List<WatchFolderBucket> bucketList = bucketExtractor.extractBucketList();

            // Add only distinct buckets &
            // Discard DCIM related buckets
            for (WatchFolderBucket bucket : bucketList) {
                if (!bucketEntriesList.contains(bucket) &&
                        !dcimBucketIds.contains(bucket.getId())) {
                    bucketEntriesList.add(bucket);
                }
            }
        }

        // Sort buckets by name in case insensitive manner
        Collections.sort(bucketEntriesList, (bucket1, bucket2)
                -> bucket1.getName().toLowerCase().compareTo(bucket2.getName().toLowerCase()));

        bucketEntries = Optional.of(bucketEntriesList);
    }

}
