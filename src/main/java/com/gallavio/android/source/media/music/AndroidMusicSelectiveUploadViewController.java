/*
 * Drives the music selective-upload screen on top of the music full-view controller. Items are
 * read from the plugin's excluded-metadata table, and any item larger than the plugin's configured
 * maximum size cannot be selected. Selected ids go to a MetadataItemsImporter in pages of 200.
 * When the view reports that its media scan has finished, the data is reloaded and the metadata
 * view refreshed before the screen's progress bar is hidden.
 */
package com.gallavio.android.source.media.music;

import com.gallavio.analytics.Analytics;
import com.gallavio.android.activities.AndroidMusicFullViewController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MetadataItemsImporter;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.controller.titlecomputer.MultiSelectTitleComputer;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.SelectiveUploadScreen;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Observable;

import java.util.List;
import java.util.Vector;

public class AndroidMusicSelectiveUploadViewController extends AndroidMusicFullViewController implements SelectiveUploadViewController {

    private static final String TAG_LOG = AndroidMusicSelectiveUploadViewController.class.getSimpleName();

    public AndroidMusicSelectiveUploadViewController(MusicSelectiveUploadView view, Controller controller) {
        super(view, controller);

        // Selection on this screen is shown without the marks layer over the thumbnails.
        setMarksLayerOverThumbnailsEnabled(false);
    }
    
    @Override
    public Observable<List<Long>> importSelectedItems() {
        // Passes every selected id to the importer with a page size of 200 and returns the
        // importer's Observable unchanged.
        return new MetadataItemsImporter(this.refreshablePlugin, this.controller, Analytics.monitor)
                .importPaginated(getSelectedItemsIds(),
                        200);
    }

    @Override
    public long getSelectedItemsMaxSize() {
        // Looks up each selected id in getDataTable and keeps the largest size, blocking the
        // caller until done. For example, sizes 3, 10 and 7 give 10. An empty selection gives the
        // seed value 0.
        return Observable.fromIterable(getSelectedItemsIds())
                .map(itemId -> MediaMetadataUtils.retrieveItemTuple(itemId, getDataTable()))
                .map(MediaMetadataUtils::getItemSize)
                .reduce(0L, Math::max)
                .blockingGet();
    }

    @Override
    public int getSelectedIllicitItemsCount() {
        return 0;
    }

    @Override
    public Vector getSelectedIllicitItemsIds() {
        return null;
    }

    @Override
    public Table getDataTable() {
        // Every lookup here, including the size checks in getSelectedItemsMaxSize, reads this
        // excluded-metadata table rather than the regular one.
        return refreshablePlugin.getExcludedMetadataTable();
    }

    @Override
    public void setScanningInProgress(boolean isScanningInProgress) {
        // The reload and refresh run before the progress bar is hidden, so the bar disappears only
        // once the new data is on screen.
        if (!isScanningInProgress) {
            notifyScanCompleted();
        }

        enableProgressBarVisibility(isScanningInProgress);
    }

    /**
     * Notified that the scan is complete. Refresh the current screen.
     */
    private void notifyScanCompleted() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "notifyScanCompleted");
        }

        reloadSynchronousDataAndState();
        refreshMetadataView();
    }

    protected void enableProgressBarVisibility(boolean enabled) {

        // Only a SelectiveUploadScreen container has the progress bar; with any other container
        // the call does nothing.
        if (view.getContainerUiScreen() instanceof SelectiveUploadScreen) {
            ((SelectiveUploadScreen)view.getContainerUiScreen()).setVisibilityOfProgressBar(enabled);
        }
    }

    @Override
    protected int maxSelectableItemsCount() {
        // No cap on how many items may be selected; only per-item size limits selection.
        return Integer.MAX_VALUE;
    }

    @Override
    protected ThumbnailsGridViewController.ItemSelectability isItemSelectable(Long itemId) {
        Tuple itemTuple = getTupleForItemId(itemId);
        if (itemTuple != null) {
            // getColIndexOrThrow throws if the tuple has no size column. An undefined size skips
            // the limit and falls back to the parent rule. With a maximum of 100, a size of 150 is
            // refused, while a size of exactly 100 passes to the parent.
            int sizeColIndex = itemTuple.getColIndexOrThrow("size");
            Long size = itemTuple.getLongFieldOrNullIfUndefined(sizeColIndex);
            if (size != null && size > refreshablePlugin.getConfig().getMaxItemSize()) {
                return ThumbnailsGridViewController.ItemSelectability.NOT_SELECTABLE_DUE_TO_MAX_SIZE;
            }
        }
        return super.isItemSelectable(itemId);
    }

    @Override
    public boolean onBackPressed() {
        // Back and search presses both return false, so this controller does not consume them.
        return false;
    }

    @Override
    public boolean onSearchPressed() {
        return false;
    }

    @Override
    protected String computeActionBarTitle() {
        return new MultiSelectTitleComputer(this, localization).computeActionBarTitle();
    }

}
