/*
 * Lists the media folders that a bucket scan finds as a multiple-choice list, ticking those whose
 * ids the watch folder handler already watches. Each tap sends that row's new state to the handler
 * on an io thread. The scan result is copied into buckets, so a list position gives the bucket id,
 * and both the scan and the toggles are held in disposables.
 */
package com.gallavio.android.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.WatchFolderHandler;
import com.gallavio.client.watchfolders.WatchFolderBucket;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media folders beside the DCIM ones, each checked while it is watched: checking one
 * imports its items and has its new items imported, unchecking one leaves its new items out.
 */
public class AndroidWatchFolderSelectionScreen extends BaseScreenActivity {

    /**
     * Kept in the adapter's order, so a list position indexes the bucket shown there; each scan
     * replaces the whole list.
     */
    private final List<WatchFolderBucket> buckets = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_title_watchfolders);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // This is already the new state, because in multiple-choice mode the ListView toggles
            // the row before it calls the listener.
            boolean watched = list.isItemChecked(position);
            disposables.add(getWatchFolderHandler().setBucketWatched(buckets.get(position).getId(), watched)
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, RXUtils.LOG_ERROR));
        });
        setContentView(list);
        disposables.add(CompositionRoot.getBucketExtractorManager(getApplicationContext()).scanBuckets()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBuckets, RXUtils.LOG_ERROR));
    }

    private void showBuckets(List<WatchFolderBucket> found) {
        buckets.clear();
        buckets.addAll(found);
        List<String> names = new ArrayList<>();
        for (WatchFolderBucket bucket : buckets) {
            names.add(bucket.getName());
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Checks are set only after the new adapter is in place, because setting an adapter clears
        // the list's checked states; a bucket whose id is not watched shows unticked.
        List<Integer> watched = getWatchFolderHandler().getWatchedBucketIds();
        for (int i = 0; i < buckets.size(); i++) {
            list.setItemChecked(i, watched.contains(buckets.get(i).getId()));
        }
    }

    private WatchFolderHandler getWatchFolderHandler() {
        return Controller.getInstance().getWatchFolderHandler();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.WATCHFOLDER_SELECTION_SCREEN_ID;
    }
}
