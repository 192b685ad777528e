/*
 * Runs the delete confirmation on a worker thread started by promptItemDeletion. The thread counts
 * how many selected ids are remote and how many are local-only, showing a cancellable progress
 * dialog during the count for large selections. It then shows an alert whose wording depends on
 * whether any selected item is not remote. Confirming checks connectivity when remote items are
 * involved, deletes through DeleteItemsHandler, runs the caller's callback and shows one success
 * message per kind of item. Cancelling only logs.
 */
package com.gallavio.client.controller;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.Vector;

/**
 * This class is meant to handle all the logic needed to present a dialog to the
 * user to confirm items deletion.
 *
 */
public class DeleteDialogController {

    private static final String TAG_LOG = DeleteDialogController.class.getSimpleName();

    /**
     * A progress dialog appears only when the selection is larger than this. For example, 101 ids
     * show one and 100 do not.
     */
    private final int PROGRESS_DIALOG_MIN_SIZE = 100;

    private final Vector<Long> itemsIds;
    private final RefreshablePlugin refreshablePlugin;
    private final Screen screen;
    private final Controller controller;
    private final DisplayManager displayManager;
    private final Localization localization;
    private final DialogManager dialogManager;


    public DeleteDialogController(Vector<Long> itemsIds, RefreshablePlugin refreshablePlugin, Screen screen,
                                  Controller controller, DialogManager dialogManager) {
        this.itemsIds = itemsIds;
        this.refreshablePlugin = refreshablePlugin;
        this.screen = screen;
        this.controller = controller;
        this.displayManager = controller.getDisplayManager();
        this.localization = controller.getLocalization();
        this.dialogManager = dialogManager;
    }

    /**
     * Uses the dialog manager from PlatformFactory; the other constructor lets the caller supply
     * one.
     */
    @Deprecated
    public DeleteDialogController(Vector<Long> itemsIds, RefreshablePlugin refreshablePlugin, Screen screen,
                                  Controller controller) {
       this(itemsIds, refreshablePlugin, screen, controller, PlatformFactory.getDialogManager());
    }

    /**
     * Returns at once; each call starts a new thread, and the dialog appears from it later.
     */
    public void promptItemDeletion(Runnable deleteConfirmedAction){
        new HandlePromptDeletionThread(deleteConfirmedAction).start();
    }

    private class HandlePromptDeletionThread extends Thread {

        private Runnable deleteConfirmedAction;
        /**
         * volatile because the progress dialog's cancel callback sets it while the worker thread
         * reads it.
         */
        private volatile boolean actionCancelled = false;

        private HandlePromptDeletionThread(Runnable deleteConfirmedAction) {
            this.deleteConfirmedAction = deleteConfirmedAction;
        }

        @Override
        public void run() {

            if(screen == null){
                Log.error(TAG_LOG, ()->"HandlePromptDeletionThread called with null screen! Nothing to do here.");
                return;
            }

            // -1 means no progress dialog was shown; the dismiss step checks for this.
            int progressDialogId = -1;
            if (itemsIds.size() > PROGRESS_DIALOG_MIN_SIZE) {
                progressDialogId = displayManager.showProgressDialog(
                        screen,
                        localization.getLanguage("message_please_wait"),
                        ()->{ actionCancelled = true; });
            }

            //count remote and local-only items in the metadata table
            int remoteFilesCounter = getRemoteFilesCounter(itemsIds);
            // Each counter looks up every id in the metadata table separately, so the table is
            // read twice per id.
            int localOnlyFilesCounter = getLocalOnlyFilesCounter(itemsIds);

            // Cancelling does not interrupt the counting; it is checked only afterwards and skips
            // the prompt entirely.
            if (actionCancelled) {
                return;
            }

            if (progressDialogId >= 0) {
                // if we have created the progress dialog we dismiss it now
                displayManager.dismissProgressDialog(screen, progressDialogId);
            }

            // Ids whose row is missing are not counted as remote, so they also force the
            // hard-delete wording. For example, 5 ids with 3 remote give true.
            boolean localOnlyItemsSelected = remoteFilesCounter < itemsIds.size();

            String confirmDeleteTitle = localization.getLanguage("open_item_trash_title");
            // The trash message states how many days trashed items are kept.
            int itemExpireDays = (int)controller.getConfiguration().getSystemInformationModel().getTrashItemsExpireDays();
            String confirmDeleteMessage = localization.getLanguageWithNumber("item_trash_expire_message", itemExpireDays);
            String confirmDeleteConfirmButton = localization.getLanguage("open_item_trash_confirm");
            String confirmDeleteCancelButton = localization.getLanguage("open_item_trash_cancel");

            if (localOnlyItemsSelected) {//If there is at least one local item then we prompt an hard delete
                confirmDeleteTitle = localization.getLanguage("open_item_delete_title");
                // The hard-delete message uses the total selection size, not the local-only count.
                confirmDeleteMessage = localization.getLanguageWithNumber("open_item_delete_message", itemsIds.size());
                confirmDeleteConfirmButton = localization.getLanguage("open_item_local_delete_confirm");
                confirmDeleteCancelButton = localization.getLanguage("cancel_button");
            }

            final int finalRemoteFilesCounter = remoteFilesCounter;
            final int finalLocalOnlyFilesCounter = localOnlyFilesCounter;

            Runnable onConfirmDeleteAction = ()->{
                Log.debug(TAG_LOG, ()->"DELETE/TRASH confirmed");
                boolean remoteItemsPresent = finalRemoteFilesCounter > 0;
                // Connectivity matters only when remote items are present. When the display
                // manager reports no connection, nothing is deleted and the caller's callback is
                // not run.
                if (!remoteItemsPresent || displayManager.isConnectionAvailableOrDisplayMessage(screen, localization.getLanguage("no_connection_toast"))) {
                    // All selected ids are passed, remote and local-only alike.
                    new DeleteItemsHandler(refreshablePlugin, controller).deleteItems(itemsIds);
                    if (deleteConfirmedAction != null) {
                        deleteConfirmedAction.run();
                    }

                    // Up to two messages can appear, one with the trashed remote count and one
                    // with the local-only deletion count.
                    if (remoteItemsPresent) {
                        String msg = localization.getLanguageWithNumber("open_item_trash_success", finalRemoteFilesCounter);
                        displayManager.showMessage(screen, msg);
                    }
                    if (finalLocalOnlyFilesCounter > 0) {
                        String msg = localization.getLanguageWithNumber("open_item_delete_success", finalLocalOnlyFilesCounter);
                        displayManager.showMessage(screen, msg);
                    }
                }
            };

            Runnable onCancelDeleteAction = ()->{
                Log.debug(TAG_LOG, ()->"DELETE/TRASH cancelled");
            };

            dialogManager.showAlertDialog(screen,
                    confirmDeleteTitle,
                    confirmDeleteMessage,
                    confirmDeleteConfirmButton,
                    onConfirmDeleteAction,
                    confirmDeleteCancelButton,
                    onCancelDeleteAction);
        }
    }

    /**
     * Rows that cannot be found are counted neither here nor in getLocalOnlyFilesCounter.
     */
    private int getRemoteFilesCounter(Vector<Long> itemIds) {
        int remoteFilesCounter = 0;
        for (Long id : itemIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(id, refreshablePlugin.getMetadataTable());
            if (item != null && MediaMetadataUtils.isRemoteItem(item)) {
                remoteFilesCounter++;
            }
        }
        return remoteFilesCounter;
    }

    private int getLocalOnlyFilesCounter(Vector<Long> itemIds) {
        int counter = 0;
        for (Long id : itemIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(id, refreshablePlugin.getMetadataTable());
            if (item != null && MediaMetadataUtils.isLocalOnlyItem(item)) {
               counter++;
            }
        }
        return counter;
    }
}
