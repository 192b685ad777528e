/*
 * Starts a blog post from a set of selected items. An empty selection or no connectivity ends the
 * call early. Otherwise each row is loaded from the plugin's metadata table and checked for
 * whether it is on the cloud. If no item is local, the first row's guid opens the blog post detail
 * activity for a result. If any item is local, each one is queued as a manual pending upload and a
 * localized message says local items cannot be shared.
 */
package com.gallavio.client.controller;

import android.app.Activity;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.transfer.upload.PendingUploadRepository;
import com.gallavio.ui.blog.detailpost.DetailBlogPostActivity;
import com.gallavio.util.CollectionsUtils;
import com.gallavio.util.Log;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PostToBlogHandler {

    private final String TAG_LOG = getClass().getSimpleName();

    private Localization localization;
    private DisplayManager displayManager;

    public PostToBlogHandler(DisplayManager displayManager, Localization localization) {
        this.localization = localization;
        this.displayManager = displayManager;
    }

    public void postItemsToBlog(Collection<Long> rowIds,
                                RefreshablePlugin plugin,
                                Activity activity) {
        if (CollectionsUtils.isNullOrEmpty(rowIds)) {
            return;
        }

        if (!displayManager.isConnectionAvailableOrDisplayMessage()) {
            return;
        }

        List<Long> localItemsRowIds = retrieveLocalItems(rowIds, plugin);

        // One local item is enough to take the upload path, even when cloud items are selected
        // too; only an all-cloud selection opens the post screen.
        if (CollectionsUtils.isNullOrEmpty(localItemsRowIds)) {
            handleRemoteItems(rowIds, plugin, activity);
        } else {
            handleHasLocalItems(localItemsRowIds, plugin, activity);
        }
    }

    private void handleRemoteItems(Collection<Long> rowIds,
                                   RefreshablePlugin plugin,
                                   Activity activity) {
        // Only the first row becomes the post's feed and the other selected rows are not passed
        // on; the collection's iteration order decides which row comes first.
        List<Long> rowIdsAsList = new ArrayList<>(rowIds);
        Long feedRowId = rowIdsAsList.get(0);
        String feedId = MediaMetadataUtils.getGuidFromLuid(feedRowId, plugin.getMetadataTable());
        // 2000 is both the request code and the value passed into the activity config, so whatever
        // handles the activity result must match that code.
        activity.startActivityForResult(
                DetailBlogPostActivity.newIntent(activity, new DetailBlogPostActivity.Config(
                        feedId, 2000
                )),
                2000

        );
    }

    private void handleHasLocalItems(List<Long> localItemsRowIds,
                                     RefreshablePlugin plugin,
                                     Activity activity) {
        // Each local item gets a manual upload inserted into the repository; an oversize item is
        // logged and skipped. The message is shown once per item, skipped or not.
        for(Long rowId: localItemsRowIds) {

            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(rowId, plugin.getMetadataTable());

            try {
                PendingUpload pendingUpload = PendingUploadFactory.createManualUpload(
                                    tuple,
                                    plugin.getId(),
                                    false
                                    );
                PendingUploadRepository repository = PendingUploadRepository.getInstance(activity);
                repository.insert(pendingUpload);
            } catch (ItemIsOversizeException e) {
                Log.error(TAG_LOG, () -> "Item will be skipped due to it's size");
            }

            displayErrorMessage("cannot_share_local_items");
        }
    }

    private void displayErrorMessage(String label) {
        String message = localization.getLanguage(label);
        displayManager.showMessage(message);
    }

    /**
     * Maps each row id to its tuple, keeps those not on the cloud and returns their keys;
     * blockingGet runs the lookups synchronously on the calling thread before returning.
     */
    private List<Long> retrieveLocalItems(Collection<Long> rowIds, RefreshablePlugin plugin) {
        List<Long> localItemNotOnCloudRowIds = Observable.fromIterable(rowIds)
                .map(rowId -> MediaMetadataUtils.retrieveItemTuple(rowId,
                                                                   plugin.getMetadataTable()))
                .filter(tuple -> !MediaMetadataUtils.isOnCloud(tuple))
                .map(localItem -> (Long) localItem.getKey())
                .toList()
                .blockingGet();
        return localItemNotOnCloudRowIds;
    }

}
