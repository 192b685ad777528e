/*
 * Saves a batch of media items from a refreshable plugin to the device by queuing manual
 * downloads. saveItems may first ask for confirmation; then a SaveItemsThread drops items already
 * present locally and finds the largest remaining item size. The thread runs a ContinueTask either
 * directly or under the bandwidth saver. That task stores the batch in saveToInfo and then either
 * opens the "save to" screen, whose chosen folder comes back through receiveSaveToResult, or saves
 * at once to the source's default folder. triggerSaveAction then queues one pending download per
 * item and watches download events to run the completion callback once every item has ended.
 */
package com.gallavio.client.controller;

import com.gallavio.client.engine.DownloadMonitor;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SaveToResultReceiver;
import com.gallavio.client.ui.Screen;
import com.gallavio.functional.Optional;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.TransferEvent;
import com.gallavio.transfer.download.PendingDownload;
import com.gallavio.transfer.download.PendingDownloadFactory;
import com.gallavio.transfer.download.PendingDownloadRepository;
import com.gallavio.util.Log;
import com.gallavio.util.RXUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SaveItemsHandler implements SaveToResultReceiver {

    private static final String TAG_LOG = SaveItemsHandler.class.getSimpleName();

    /**
     * Confirmation is asked from 10 items up (>=), while the progress dialog needs more than 100
     * (>). For example, a batch of 100 items gets the confirmation but no progress dialog.
     */
    private final int DOWNLOAD_CONFIRMATION_DIALOG_MIN_SIZE = 10;
    private final int DOWNLOAD_PROGRESS_DIALOG_MIN_SIZE = 100;

    private final RefreshablePlugin refreshablePlugin;
    private final Table metadata;
    private final Localization localization;
    private final DisplayManager displayManager;
    private final Controller controller;
    /**
     * Written by the background thread's task and read by triggerSaveAction and reduceItemsIds. A
     * new batch replaces the previous one.
     */
    private SaveToInfo saveToInfo;

    /** The handler whose items wait on the "save to" screen's choice of a folder. */
    private static SaveToResultReceiver awaitingSaveTo;

    public SaveItemsHandler(RefreshablePlugin plugin, Controller controller) {
        this.refreshablePlugin = plugin;
        this.metadata = plugin.getMetadataTable();
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.controller = controller;
    }

    public void saveItems(Vector<Long> itemsIds, boolean saveToSourceDefaultFolder, Screen screen, boolean wasForced) {
        saveItems(itemsIds, saveToSourceDefaultFolder, screen, null, null, wasForced);
    }

    public void saveItems(
            Vector<Long> itemsIds,
            boolean saveToSourceDefaultFolder,
            Screen screen,
            Runnable saveActionTriggeredCallback,
            Runnable saveActionCompletedCallback,
            boolean wasForced) {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "saveItems");
        }
        // The local-file and size checks run on a new thread rather than the caller's thread,
        // either at once or after the user confirms.
        Runnable okCallback = () -> new SaveItemsThread(itemsIds, saveToSourceDefaultFolder, screen, saveActionTriggeredCallback, saveActionCompletedCallback, wasForced).start();
        if (itemsIds.size() >= DOWNLOAD_CONFIRMATION_DIALOG_MIN_SIZE) {
            //ask for confirmation
            displayManager.askGeneralTwoAnswersQuestion(
                    screen,
                    localization.getLanguageWithNumber("download_confirmation_message", refreshablePlugin.getTag(), itemsIds.size()),
                    okCallback,
                    localization.getLanguage("dialog_ok"),
                    null,
                    localization.getLanguage("dialog_cancel"),
                    0
            );
        } else {
            okCallback.run();
        }
    }

    private long getItemSize(Tuple item) {
        // Items flagged by isFacebookItem count as Long.MAX_VALUE, so the bandwidth check treats
        // them as bigger than any smaller limit.
        if (MediaMetadataUtils.isFacebookItem(item)) {
            return Long.MAX_VALUE;
        }

        int sizeFieldIndex = item.getColIndexOrThrow("size");
        return item.getLongField(sizeFieldIndex);
    }

    private void promptSaveToScreen(Screen screen, boolean wasForced) {
        Map<String, Object> params = new HashMap<>();
        params.put("REFRESHABLE_PLUGIN_ID_PARAM", refreshablePlugin.getId());
        params.put("PARAM_BWS_FORCED", wasForced);
        // Registers this handler before the screen is shown so the screen can fetch it with
        // takeSaveToResultReceiver. A later prompt from another handler replaces it.
        awaitingSaveTo = this;

        displayManager.showScreenFromParent(
                Controller.ScreenID.SAVE_TO_SCREEN_ID,
                screen,
                params
        );
    }

    /**
     * @return the handler that opened the "save to" screen last, once; null when none waits
     */
    public static synchronized SaveToResultReceiver takeSaveToResultReceiver() {
        // Clears the slot as it reads it, so a second call returns null until some handler prompts
        // again.
        SaveToResultReceiver receiver = awaitingSaveTo;
        awaitingSaveTo = null;
        return receiver;
    }

    @Override
    public void receiveSaveToResult(File folder, Screen screen, boolean wasForced) {
        // A null folder leaves the batch in saveToInfo unsent.
        if (folder != null) {
            triggerSaveAction(folder.getPath(), screen, wasForced);
        }
    }

    /**
     * A null path is passed when saving to the source's default folder.
     */
    private void triggerSaveAction(String destinationFilePath, Screen screen, boolean wasForced) {
        if (saveToInfo == null) {
            Log.error(TAG_LOG, "No information to trigger download");
            return;
        }

        showSavingMessage(screen);

        // The triggered callback runs before the repository check, so it runs even when no
        // downloads get queued.
        saveToInfo.saveActionTriggeredCallback.ifPresent(Runnable::run);

        ArrayList<Long> currentSaveItems = new ArrayList<>(saveToInfo.itemsIds);
        // Captured so the completion callback belongs to this batch even if saveToInfo is replaced
        // by a later save.
        final SaveToInfo currentSaveToInfo = saveToInfo;

        // scan starts from a copy of the ids and removes each one whose END event arrives; the
        // first time the list is empty, the completed callback runs once. For example, with ids
        // [5, 7], END for 5 leaves [7], and END for 7 leaves [] and fires the callback. This
        // subscription is made before the downloads are queued below.
        DownloadMonitor.getInstance().getDownloadEvents()
                .scan(currentSaveItems, this::reduceItemsIds)
                .filter(List::isEmpty)
                .firstElement()
                .subscribe(eventObserver -> currentSaveToInfo.saveActionCompletedCallback.ifPresent(Runnable::run), RXUtils.LOG_ERROR);

        List<PendingDownload> downloads = new ArrayList<>();
        for (Long itemDir : saveToInfo.itemsIds) {
            downloads.add(PendingDownloadFactory.createManualDownload(MediaMetadataUtils.retrieveItemTuple(itemDir, refreshablePlugin.getMetadataTable()), refreshablePlugin.getId(), wasForced, destinationFilePath));

        }
        PendingDownloadRepository pendingDownloadRepository = controller.getPendingDownloadRepository();
        // Without a repository nothing is queued.
        if (pendingDownloadRepository != null) {
            pendingDownloadRepository.insertAll(downloads);
        }
    }

    /**
     * Mutates and returns the same list that scan carries. Events of other types, or from other
     * plugins, leave the list unchanged.
     */
    private List<Long> reduceItemsIds(List<Long> itemIds, TransferEvent<ItemInfo> transferEvent) {
        boolean completed = transferEvent.getEventType().equals(TransferEvent.Type.END);
        boolean eventRefreshable = transferEvent.getItemInfo().refreshablePlugin.equals(saveToInfo.refreshable);

        if (completed && eventRefreshable) {
            itemIds.remove(transferEvent.getItemInfo().itemId);
        }

        return itemIds;
    }

    private void showSavingMessage(Screen screen) {
        if (screen != null) {
            String dialogMessage = localization.getLanguage("save_to_device_toast");
            displayManager.showMessage(screen, dialogMessage);
        }
    }

    private class SaveItemsThread extends Thread {

        /**
         * Set by the progress dialog's cancel action. It is volatile so that the write is seen by
         * run() on this thread.
         */
        private volatile boolean saveCancelled = false;
        private final Vector<Long> itemsIds;
        private final boolean saveToSourceDefaultDirectory;
        private final Screen screen;
        private final boolean wasForced;
        private final Runnable saveActionTriggeredCallback;
        private final Runnable saveActionCompletedCallback;

        public SaveItemsThread(Vector<Long> itemsIds, boolean saveToSourceDefaultDirectory, Screen screen, Runnable saveActionTriggeredCallback, Runnable saveActionCompletedCallback, boolean wasForced) {
            this.itemsIds = itemsIds;
            this.saveToSourceDefaultDirectory = saveToSourceDefaultDirectory;
            this.screen = screen;
            this.saveActionTriggeredCallback = saveActionTriggeredCallback;
            this.saveActionCompletedCallback = saveActionCompletedCallback;
            this.wasForced = wasForced;
        }

        public void run() {
            // A value of -1 means no progress dialog was shown, and the check before dismissing
            // relies on it.
            int alertKey = -1;
            // Holds the largest single item size, not a total: sizes of 3 MB and 8 MB leave 8 MB.
            long toBeDownloadedItemsSize = 0;
            final Vector<Long> itemsToDownloadIds = new Vector<>();

            if (itemsIds.size() > DOWNLOAD_PROGRESS_DIALOG_MIN_SIZE) {
                alertKey = displayManager.showProgressDialog(
                        screen,
                        localization.getLanguage("message_please_wait"),
                        () -> { saveCancelled = true; }
                );
            }

            for (Long itemId : itemsIds) {
                Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, metadata);
                if (item == null) {
                    continue;
                }

                // Items whose item_path already exists locally are skipped, as are ids with no
                // metadata row.
                if (!controller.getMediaUtils().itemExists(
                        item.getStringFieldOrNullIfUndefined(metadata.getColIndexOrThrow("item_path")))) {

                    itemsToDownloadIds.add(itemId);
                    long itemSize = getItemSize(item);
                    if (itemSize > toBeDownloadedItemsSize) {
                        toBeDownloadedItemsSize = itemSize;
                    }
                }
            }

            // Cancellation is checked only after every item has been examined. A cancelled run
            // queues nothing and does not dismiss the dialog here.
            if (saveCancelled) {
                return;
            }

            if (alertKey >= 0) {
                displayManager.dismissProgressDialog(screen, alertKey);
            }

            if (itemsToDownloadIds.isEmpty()) {
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "All items have been already downloaded");
                }
                displayManager.showMessage(screen, localization.getLanguage("option_download_selected_with_no_could_item"));
                return;
            }

            final long maxItemSize = toBeDownloadedItemsSize;
            // run receives the forced flag, which is passed on to the save-to screen and to the
            // downloads. transfersItemsBiggerThan lets the bandwidth saver compare the largest
            // item against its limit.
            BandwidthSaverController.ContinueTask downloadItems = new BandwidthSaverController.ContinueTask() {
                @Override
                public void run(boolean forced) {
                    saveToInfo = new SaveToInfo(itemsToDownloadIds, refreshablePlugin, saveActionTriggeredCallback, saveActionCompletedCallback);

                    if (!saveToSourceDefaultDirectory) {
                        promptSaveToScreen(screen, forced);
                    } else {
                        triggerSaveAction(null, screen, forced);
                    }
                }

                @Override
                public boolean transfersItemsBiggerThan(long size) {
                    return maxItemSize > size;
                }
            };

            // A forced save skips the bandwidth saver and runs the task directly with forced set
            // to true.
            if (wasForced) {
                downloadItems.run(true);
            } else {
                controller.getBandwidthSaverController().performTaskUnderBandwidthSaverControl(
                        screen, downloadItems, true, false, false);
            }
        }
    }

    /**
     * Wraps the callbacks in Optional so that the nulls passed by the shorter saveItems overload
     * become empty values.
     */
    private static class SaveToInfo {
        public final Vector<Long> itemsIds;
        public final RefreshablePlugin refreshable;
        public final Optional<Runnable> saveActionTriggeredCallback;
        public final Optional<Runnable> saveActionCompletedCallback;

        public SaveToInfo(Vector<Long> itemsIds, RefreshablePlugin refreshable, Runnable saveActionTriggeredCallback, Runnable saveActionCompletedCallback) {
            this.itemsIds = itemsIds;
            this.refreshable = refreshable;
            this.saveActionTriggeredCallback = Optional.ofNullable(saveActionTriggeredCallback);
            this.saveActionCompletedCallback = Optional.ofNullable(saveActionCompletedCallback);
        }
    }
}
