/*
 * Waits for a batch of items of one refreshable plugin to finish uploading, then runs a single
 * outcome callback. start records an ActionToPerformAfterUpload, completes at once the items that
 * are already remote or have no metadata, queues manual pending uploads for the rest and registers
 * a bus handler. On every finished-upload message a handler scans all recorded actions, matching
 * by sync source and remaining item id. When an action has no items left it calls commit or
 * commitAborted once and is dropped along with the handler.
 */
package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.engine.ItemTask;
import com.gallavio.client.engine.UploadTaskMessage;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.concurrent.TaskExecutor;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncSource;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class UploadAndNotifyTrigger {

    /**
     * Shared by all instances: holds every handler from its registration until it is unregistered.
     */
    private static final Vector<UploadMessageHandler> messageHandlers = new Vector<>();

    private final String TAG_LOG = getClass().getSimpleName();
    /**
     * Actions still waiting for uploads; start and the bus handlers read and change it only while
     * holding its monitor.
     */
    private final Vector<ActionToPerformAfterUpload> actions = new Vector<>();

    protected Controller controller;
    protected TaskExecutor networkTaskExecutor;

    public UploadAndNotifyTrigger(Controller controller) {
        this.controller = controller;
        this.networkTaskExecutor = controller.getNetworkTaskExecutor();
    }

    public interface ActionCommitment {
        void commit();
        void commitAborted(boolean withErrors, boolean pending);
    }

    /**
     * Builds an action that forwards both outcomes to committer; with a null committer the
     * outcomes are ignored.
     */
    public ActionToPerformAfterUpload createEmptyAction(final RefreshablePlugin refreshablePlugin, final Vector<Long> items, final ActionCommitment committer) {
        return new ActionToPerformAfterUpload(refreshablePlugin, items) {
            @Override
            protected void commit() {
                if (committer != null) {
                    committer.commit();
                }
            }

            @Override
            protected void commitAborted(boolean withErrors, boolean pending) {
                if (committer != null) {
                    committer.commitAborted(withErrors, pending);
                }
            }
        };
    }

    /**
     * A new handler is registered on each call, and every handler scans the same actions list, so
     * any handler may finish any action. With an empty itemsIds nothing ever completes, so the
     * action is never committed and stays registered.
     */
    public void start(ActionToPerformAfterUpload actionToPerform, boolean userInitiated) {
        PendingUpload pendingUpload = null;
        UploadMessageHandler uploadMessageHandler = new UploadMessageHandler();
        // Registered before any upload is queued, so no finish message for these items is lost; a
        // message arriving on another thread while this method holds the actions lock waits for
        // it.
        BusService.registerMessageHandler(UploadTaskMessage.class, uploadMessageHandler);
        messageHandlers.add(uploadMessageHandler);

        synchronized (actions) {
            actions.addElement(actionToPerform);

            RefreshablePlugin refreshablePlugin = actionToPerform.refreshablePlugin;
            List<Tuple> items = new ArrayList<>();
            List<Long> uploadItemsIds = new ArrayList<>();
            for (Long itemId : actionToPerform.itemsIds) {
                Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable());
                // An item with no metadata tuple completes at once, like an already-remote item.
                if (item == null) {
                    actionToPerform.itemUploadCompleted(itemId);
                    continue;
                }

                // Items already on the server count as completed without a new upload.
                if (MediaMetadataUtils.isRemoteItem(item)) {
                    Log.debug(TAG_LOG, () -> "Item has been already uploaded");
                    actionToPerform.itemUploadCompleted(itemId);
                    continue;
                }

                Log.debug(TAG_LOG, () -> "Starting selective upload for item: " + itemId);
                items.add(item);
                uploadItemsIds.add(itemId);
            }

            if (!items.isEmpty()) {
                Set<PendingUpload> pendingUploads = new HashSet<>();
                // The index keeps items and uploadItemsIds aligned, so a skipped oversize item is
                // reported by its own id.
                for (int i = 0; i < items.size(); i++) {
                    Tuple pendingItem = items.get(i);
                    try {
                        pendingUpload = PendingUploadFactory.createManualUpload(pendingItem, refreshablePlugin.getId(), userInitiated);
                        pendingUploads.add(pendingUpload);
                    } catch (ItemIsOversizeException itemIsOversizeException) {
                        Log.error(TAG_LOG, () -> "Item will be skipped due to it's size");
                        // An oversize item is recorded as failed before it is completed, so the
                        // batch ends in commitAborted with errors set.
                        actionToPerform.failedItemsIds.add(uploadItemsIds.get(i));
                        actionToPerform.itemUploadCompleted(uploadItemsIds.get(i));
                    }
                }
                // Inserts whatever uploads were created; the set is empty when every item was
                // oversize.
                controller.getPendingUploadRepository().insertAll(pendingUploads);
            }

            // True here means items are still uploading. If every item completed during the loop,
            // the outcome callback has already run, so the action and its handler are dropped at
            // once. Example: if items 1, 2 and 3 are all remote, all three complete and commit
            // runs; if only item 3 is local, the action stays registered until the bus reports
            // item 3.
            if (!actionToPerform.pendingCommit()) {
                actions.removeElement(actionToPerform);
                BusService.unregisterMessageHandler(UploadTaskMessage.class, uploadMessageHandler);
                messageHandlers.remove(uploadMessageHandler);
            }
        }
    }

    private class UploadMessageHandler implements BusMessageHandler {
        @Override
        public void receiveMessage(BusMessage message) {
            if (message instanceof UploadTaskMessage) {
                UploadTaskMessage utmsg = (UploadTaskMessage) message;
                // 3: upload task finished
                if (utmsg.getMessageCode() == 3) {
                    Long itemId = utmsg.getItemId();
                    // Locks the same monitor as start, so a message cannot act on an action whose
                    // setup is still in progress.
                    synchronized (actions) {
                        Iterator<ActionToPerformAfterUpload> iterator = actions.iterator();
                        while (iterator.hasNext()) {
                            ActionToPerformAfterUpload action = iterator.next();
                            // NOTE: matching by source / item pair
                            // Maybe some more checks are needed
                            if (action.matchesSource(utmsg.getSyncSource())) {
                                if (action.matchesItem(itemId)) {
                                    // Skips recording once the action has committed; matchesItem
                                    // already excludes completed ids, so a repeated message for
                                    // the same item is ignored.
                                    if (action.pendingCommit()) {
                                        int errorCode = utmsg.getErrorCode();
                                        // -1 means no error
                                        if (errorCode != ItemTask.ERROR_CODE_NONE) {
                                            action.itemUploadFailed(itemId, errorCode);
                                        } else {
                                            // The upload status decides which outcome list the
                                            // item joins.
                                            action.itemUploadSucceeded(itemId, utmsg.getUploadStatus());
                                        }
                                    }
                                    if (!action.pendingCommit()) {
                                        // Removed through the iterator so the loop can go on over
                                        // the Vector; the handler that unregisters is the one that
                                        // received this message.
                                        iterator.remove();

                                        BusService.unregisterMessageHandler(UploadTaskMessage.class, this);
                                        messageHandlers.remove(this);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        @Override
        public boolean runOnSeparateThread() {
            return false;
        }
    }

    /**
     * This class handles an action which must be performed once several
     * items are uploaded.
     *
     * The action is supposed to:
     *  - involve a refreshable source (SyncSource)
     *  - involve a set of items
     *
     * The upload status is checked and returned to 'commit', which is expected
     * to handle the result appropriately.
     *
     * Subclasses provide the action to perform (commit)
     */
    public abstract class ActionToPerformAfterUpload {

        private final String TAG_LOG = ActionToPerformAfterUpload.class.getSimpleName();

        /**
         * Guards commitDone and the remaining-items check so the outcome callback runs at most
         * once per action.
         */
        private final Object commitLock = new Object();
        private boolean commitDone = false;

        protected RefreshablePlugin refreshablePlugin;
        protected Vector<Long> itemsIds;
        /**
         * Copy of itemsIds that shrinks as items complete; the action ends when it is empty.
         */
        protected Vector<Long> remainingItemsIds;
        protected Localization localization;
        protected Configuration configuration;

        private Vector<Long> succeededItemsIds;
        private Vector<Long> failedItemsIds;
        private Vector<Long> cancelledItemsIds;
        private Vector<Long> pendingItemsIds;
        private Vector<Long> infectedItemsIds;
        private Vector<Long> illicitItemsIds;
        /**
         * Error code of the most recent failed item, overwritten by each later failure.
         */
        private int lastErrorCode;

        public ActionToPerformAfterUpload(RefreshablePlugin refreshablePlugin, Vector<Long> itemsIds) {
            this.refreshablePlugin = refreshablePlugin;
            this.itemsIds = itemsIds;
            this.remainingItemsIds = new Vector<>(itemsIds);
            this.localization = controller.getLocalization();
            this.configuration = controller.getConfiguration();
            this.succeededItemsIds = new Vector<>();
            this.failedItemsIds = new Vector<>();
            this.cancelledItemsIds = new Vector<>();
            this.pendingItemsIds = new Vector<>();
            this.infectedItemsIds = new Vector<>();
            this.illicitItemsIds = new Vector<>();
        }

        public boolean pendingCommit() {
            synchronized (commitLock) {
                return !commitDone;
            }
        }

        public void itemUploadSucceeded(Long itemId, long uploadStatus) {
            Log.trace(TAG_LOG, () -> "itemUploadSucceeded itemId=" + itemId + " uploadStatus=" + uploadStatus);

            // 2: completed, 7: infected, 5: illicit
            if (uploadStatus == 2L) {
                succeededItemsIds.add(itemId);
            } else if (uploadStatus == 7L) {
                infectedItemsIds.add(itemId);
            } else if (uploadStatus == 5L) {
                illicitItemsIds.add(itemId);
            } else {
                // Any other status ends the item as pending, which later turns commit into
                // commitAborted with pending set.
                pendingItemsIds.add(itemId);
            }

            itemUploadCompleted(itemId);
        }

        public void itemUploadFailed(Long itemId, int errorCode) {
            Log.trace(TAG_LOG, () -> "itemUploadFailed: " + itemId);

            // 1004: transfer cancelled
            if (errorCode == ItemTask.ERROR_CODE_CANCELLED) {
                // Cancelled items are kept apart from failures and are not checked when the batch
                // ends, so a batch with only successes and cancellations still commits.
                cancelledItemsIds.add(itemId);
            } else {
                failedItemsIds.add(itemId);
            }

            this.lastErrorCode = errorCode;

            itemUploadCompleted(itemId);
        }

        private void itemUploadCompleted(Long itemId) {
            Log.trace(TAG_LOG, () -> "itemUploadCompleted: " + itemId);

            // The callbacks below run while commitLock is held, so a concurrent pendingCommit
            // waits until they return.
            synchronized (commitLock) {
                if (commitDone) {
                    return;
                }

                // Vector.remove drops one occurrence only, so an id listed twice in itemsIds must
                // complete twice.
                remainingItemsIds.remove(itemId);
                if (remainingItemsIds.isEmpty()) {
                    // Example: with items 1 and 2, if 1 succeeds with status 2 and 2 fails,
                    // failedItemsIds is not empty and commitAborted(true, false) runs. Had 2 ended
                    // pending instead, commitAborted(false, true) would run; with both succeeded,
                    // commit runs.
                    if (failedItemsIds.isEmpty()
                        && infectedItemsIds.isEmpty()
                        && illicitItemsIds.isEmpty()) {

                        if (pendingItemsIds.isEmpty()) {
                            commit();
                        } else {
                            commitAborted(false, true);
                        }
                    } else {
                        commitAborted(true, !pendingItemsIds.isEmpty());
                    }

                    // Set after the callback, so any later completion returns early.
                    commitDone = true;
                }
            }
        }

        /**
         * Only ids not yet completed match, which also filters out duplicate finish messages.
         */
        private boolean matchesItem(Long itemId) {
            return remainingItemsIds.contains(itemId);
        }

        /**
         * Compares object identity, so the message must carry the very SyncSource instance of this
         * plugin.
         */
        private boolean matchesSource(SyncSource syncSource) {
            return refreshablePlugin.getSyncSource() == syncSource;
        }

        protected abstract void commit();

        /**
         * The default only logs. withErrors is true when any item failed or was infected or
         * illicit; pending is true when any item ended with an unrecognised status.
         */
        protected void commitAborted(boolean withErrors, boolean pending) {
            Log.debug(TAG_LOG, () -> "Commit aborted");
        }

    }
}
