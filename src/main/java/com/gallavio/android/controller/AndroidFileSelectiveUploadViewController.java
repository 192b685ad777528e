package com.gallavio.android.controller;

import com.gallavio.android.fragments.AndroidFileBrowserView;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.local.SourceDigitalLifeConstraint;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * File browser where files are picked for upload: a click on a file checks or unchecks it, the
 * selection is kept across folders, and the picked files are imported into the files source.
 * Files are never reported as illicit.
 */
public class AndroidFileSelectiveUploadViewController extends AndroidFileBrowserViewController implements SelectiveUploadViewController {

    private static final String TAG_LOG = AndroidFileSelectiveUploadViewController.class.getSimpleName();

    /** The picked files, in the order they were picked. */
    private final Set<File> selectedFiles = new LinkedHashSet<File>();

    public AndroidFileSelectiveUploadViewController(AndroidFileBrowserView view, Controller controller) {
        super(view, controller);
    }

    @Override
    protected void onFileClicked(File file) {
        if (!selectedFiles.remove(file)) {
            selectedFiles.add(file);
        }
        selectionChanged();
    }

    @Override
    protected boolean isFileChecked(File file) {
        return selectedFiles.contains(file);
    }

    @Override
    protected int getRowLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    public int getSelectedItemsCount() {
        return selectedFiles.size();
    }

    /**
     * Select all is offered while the current folder holds files.
     */
    public boolean isSelectAllAvailable() {
        return !getCurrentFolderFiles().isEmpty();
    }

    /**
     * "Select all" shows while some file of the current folder is not picked; "select none"
     * otherwise.
     */
    public boolean isSelectAllVisible() {
        return !selectedFiles.containsAll(getCurrentFolderFiles());
    }

    /**
     * Picks every file of the current folder.
     */
    public void selectAllItems() {
        selectedFiles.addAll(getCurrentFolderFiles());
        selectionChanged();
    }

    /**
     * Drops the files of the current folder from the selection.
     */
    public void unselectAllItems() {
        selectedFiles.removeAll(getCurrentFolderFiles());
        selectionChanged();
    }

    private void selectionChanged() {
        refreshList();
        // The upload and select all/none items depend on the selection.
        if (view.getContainerActivity() != null) {
            view.getContainerActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Imports the picked files into the files source and gives the ids of their items. A file
     * whose item can't be found after the import is left out.
     */
    @Override
    public Observable<List<Long>> importSelectedItems() {
        final List<File> files = new ArrayList<File>(selectedFiles);
        return Observable.fromCallable(() -> {
            MediaSourcePlugin plugin = (MediaSourcePlugin) controller.getRefreshablePluginManager()
                    .getSourcePlugin(RefreshablePluginManager.FILES_ID);
            LocalOperationsHandler operationsHandler = new LocalOperationsHandler(plugin.getMediaMetadata(),
                    plugin,
                    plugin.getSourceLocalTwinDetectionPolicy(),
                    plugin.getSourceLocalUpdateDetectionPolicy(),
                    new SourceDigitalLifeConstraint(plugin, false, controller.getContentResolverHelper())
                            .setIntentionalOperation(true),
                    null);
            List<Long> itemsIds = new ArrayList<Long>();
            for (File file : files) {
                operationsHandler.handleImportOperation(file, null);
                Tuple item = MediaMetadataUtils.findItemForLocalFile(file, plugin.getMetadataTable());
                if (item != null) {
                    itemsIds.add((Long) item.getKey());
                } else {
                    Log.error(TAG_LOG, "No item after importing " + file);
                }
            }
            return itemsIds;
        });
    }

    /**
     * The size of the largest picked file; 0 when none is picked.
     */
    @Override
    public long getSelectedItemsMaxSize() {
        long maxSize = 0;
        for (File file : selectedFiles) {
            maxSize = Math.max(maxSize, file.length());
        }
        return maxSize;
    }

    @Override
    public int getSelectedIllicitItemsCount() {
        return 0;
    }

    @Override
    public Vector getSelectedIllicitItemsIds() {
        return null;
    }

    /**
     * Files are listed straight from the storage: there is no scan to show.
     */
    @Override
    public void setScanningInProgress(boolean isScanningInProgress) {
    }

    @Override
    public boolean onSearchPressed() {
        return false;
    }
}
