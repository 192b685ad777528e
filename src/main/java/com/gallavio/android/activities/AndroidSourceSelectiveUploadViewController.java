package com.gallavio.android.activities;

import android.database.Cursor;

import androidx.appcompat.view.ActionMode;

import com.gallavio.analytics.Analytics;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MetadataItemsImporter;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.controller.titlecomputer.MultiSelectTitleComputer;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.SelectiveUploadScreen;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Upload selection for a media source: the device items not imported yet (the plugin's excluded
 * metadata table), by date. Items over the source's maximum size can't be selected; the
 * selection is imported in pages of 200.
 */
public class AndroidSourceSelectiveUploadViewController extends AndroidChronologicalSourceViewController implements SelectiveUploadViewController {

    public AndroidSourceSelectiveUploadViewController(AndroidSourceSelectiveUploadView view, Controller controller) {
        super(view, controller);

        setMarksLayerOverThumbnailsEnabled(false);
    }

    @Override
    public Table getDataTable() {
        return refreshablePlugin.getExcludedMetadataTable();
    }

    @Override
    public Observable<List<Long>> importSelectedItems() {
        return new MetadataItemsImporter(this.refreshablePlugin, this.controller, Analytics.monitor)
                .importPaginated(getSelectedItemsIds(), 200);
    }

    /** @return the size of the largest selected item; 0 for no selection */
    /**
     * Reads the device items not imported yet again, in the data table's order, and hands them to
     * the view's native folder list.
     */
    public void reloadNativeFolderMetadata() {
        Cursor cursor = readDataTable(null, new ArrayList<String>(), null, new ArrayList<Long>());
        ((AndroidSourceSelectiveUploadView) view).updateNativeFolderMetadata(cursor);
    }

    /**
     * The upload selection groups its items under time frame (month) headers.
     */
    public boolean shouldShowTimeFrameBucket() {
        return true;
    }

    @Override
    public long getSelectedItemsMaxSize() {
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

    /** The items are read again once a scan ends; the screen's progress bar follows the scan. */
    @Override
    public void setScanningInProgress(boolean isScanningInProgress) {
        if (!isScanningInProgress) {
            reloadSynchronousDataAndState();
        }
        if (view.getContainerUiScreen() instanceof SelectiveUploadScreen) {
            ((SelectiveUploadScreen) view.getContainerUiScreen()).setVisibilityOfProgressBar(isScanningInProgress);
        }
    }

    @Override
    protected int maxSelectableItemsCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected ThumbnailsGridViewController.ItemSelectability isItemSelectable(Long itemId) {
        Tuple itemTuple = getTupleForItemId(itemId);
        if (itemTuple != null) {
            Long size = itemTuple.getLongFieldOrNullIfUndefined(itemTuple.getColIndexOrThrow("size"));
            if (size != null && size > refreshablePlugin.getConfig().getMaxItemSize()) {
                return ThumbnailsGridViewController.ItemSelectability.NOT_SELECTABLE_DUE_TO_MAX_SIZE;
            }
        }
        return super.isItemSelectable(itemId);
    }

    @Override
    public boolean onBackPressed() {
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

    /** The selection is uploaded from the screen's own menu: no action mode. */
    @Override
    protected ActionMode.Callback createItemActions() {
        return null;
    }
}
