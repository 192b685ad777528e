package com.gallavio.client.controller;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.client.engine.NetworkTaskExecutor;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.Widget;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.ItemUploadRescheduler;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Offers the label picker for a set of items, then adds the items to an existing or new label,
 * either inline or on a background thread depending on item count.
 */
public class AddToLabelHandler {

    /**
     * Passed as the request code to showScreenForResult, so the picker's result can be matched to
     * this request.
     */
    public static final int PICK_LABEL_REQUEST_CODE = 123;

    private static final String TAG_LOG = "AddToLabelHandler";

    /**
     * Item-count threshold. More than this many items gets a progress dialog and a background
     * thread; exactly 100 still runs inline.
     */
    private final int PROGRESS_DIALOG_MIN_SIZE = 100;

    private final RefreshablePlugin refreshablePlugin;

    private final Localization localization;

    private final DisplayManager displayManager;

    private final BandwidthSaverController bandwidthSaverController;

    private final UploadAndAddToLabelTrigger uploadAndAddToLabelTrigger;

    private final Labels labels;

    /**
     *  Initialize an AddToLabelHandler.
     *
     * @param refreshablePlugin a reference to refreshablePlugin for action handling
     * @param controller the main application controller
     */
    public AddToLabelHandler(RefreshablePlugin refreshablePlugin,
                             Controller controller) {

        this.refreshablePlugin = refreshablePlugin;
        this.localization = controller.getLocalization();
        this.displayManager = controller.getDisplayManager();
        this.bandwidthSaverController = controller.getBandwidthSaverController();
        this.uploadAndAddToLabelTrigger = new UploadAndAddToLabelTrigger(controller);
        this.labels = controller.getLabels();

    }

    /**
     * Start the label picker screen to select the target label.
     *
     * @param itemsIds is the list contains the IDs of items the add to label
     * @param widget the widget where the new screen must be shown.
     * @param excludedLabelId the excluded labels.
     */
    public void handlePromptLabelPickerForItems(Vector<Long> itemsIds, Widget widget, long excludedLabelId) {
        handlePromptLabelPickerForItems(itemsIds, widget, "", excludedLabelId);
    }

    /**
     * Start the label picker screen to select the target label.
     *
     * @param itemsIds is the list contains the IDs of items the add to label
     * @param screen the screen where the new screen must be shown, null if it is the top of the application.
     * @param excludedLabelId the excluded labels.
     */
    public void handlePromptLabelPickerForItems(Vector<Long> itemsIds, Screen screen, long excludedLabelId) {
        handlePromptLabelPickerForItems(itemsIds, screen, "", excludedLabelId);
    }

    /**
     * Start the label picker screen to select the target label, with default name and excluding labels that are known
     * from the calling context to already hold the items.
     * @param itemIds list of local item IDs that will be added to the label
     * @param widget the widget where the new screen must be shown.
     * @param defaultName the name to be proposed for a new label to add the items to.
     * @param excludedLabelId the id of the label that will be excluded from the label pick screen
     */
    public void handlePromptLabelPickerForItems(Vector<Long> itemIds, Widget widget, String defaultName, long excludedLabelId) {
        new HandlePromptLabelPickerThread(itemIds, widget, defaultName, excludedLabelId).start();
    }

    /**
     * Start the label picker screen to select the target label, with default name and excluding labels that are known
     * from the calling context to already hold the items.
     * @param itemIds list of local item IDs that will be added to the label
     * @param screen the screen where the new screen must be shown, null if it is the top of the application.
     * @param defaultName the name to be proposed for a new label to add the items to.
     * @param excludedLabelId the id of the label that will be excluded from the label pick screen
     */
    public void handlePromptLabelPickerForItems(Vector<Long> itemIds, Screen screen, String defaultName, long excludedLabelId) {
        new HandlePromptLabelPickerThread(itemIds, screen, defaultName, excludedLabelId).start();
    }

    /**
     * The actual add to label action handling without label picker.
     * @param itemsIds is the list contains the IDs of items the add to label
     * @param label is the label we are adding to
     * @param bwsForced true if this operation is forced by bws
     * @param screen the screen where the informative message is shown, may be null
     */
    public void AddToLabelWithoutPicker(Vector<Long> itemsIds, Label label, boolean bwsForced, Screen screen) {
        // Actually add the items to the label
        if (label.getId() == -1) {
            handleAddItemsToNewLabel(itemsIds, label.getName(), bwsForced, screen);
        } else {
            handleAddItemsToLabel(itemsIds, label, bwsForced, screen);
        }
    }

    /**
     * The actual add to label action handling. The label will be created and the items will be added to
     * it, with the label type depending on the mediatype of the refreshablePlugin associated to this handler.
     * If more than PROGRESS_DIALOG_MIN_SIZE items are added the operation runs in a background thread and
     * this method exits immediately, otherwise it runs before returning from this method.
     * @param itemIds list of local item IDs that will be added to the label
     * @param labelName the label name
     * @param bwsForced true if this operation is forced by bws.
     * @param screen the screen where the informative message is shown, may be null.
     */
    public void createNewLabelWithItems(List<Long> itemIds, String labelName, boolean bwsForced, Screen screen) {
        // Copied into a Vector because the shared add path takes a Vector.
        handleAddItemsToNewLabel(new Vector<Long>(itemIds), labelName, bwsForced, screen);
    }

    /**
     * The actual add to label action handling. Items will be added to the given label.
     * If a UI screen is provided, a message will be shown telling the user that the items are being added.
     * If more than PROGRESS_DIALOG_MIN_SIZE items are added the operation runs in a background thread and
     * this method exits immediately, otherwise it runs before returning from this method.
     * @param itemIds list of local item IDs that will be added to the label
     * @param label the Label entity corresponding to the destination label
     * @param bwsForced true if this operation is forced by bws.
     * @param screen the screen where the informative message is shown, may be null.
     */
    private void handleAddItemsToLabel(Vector<Long> itemIds, Label label,  boolean bwsForced, Screen screen) {
        // Prepare the thread that will perform the add to label operation.
        Thread thread = new Thread(() -> {
            String toast;
            //Skip items that are already in the label
            if(allItemsBelongToLabel(itemIds, label)) {
                toast = "add_to_label_failed_toast_already_added";

            } else {
                uploadAndAddToLabelTrigger.start(itemIds, label, bwsForced, refreshablePlugin);
                if (label.haveBeenShared()) {
                    toast = "add_to_shared_label_adding_toast";
                } else {
                    toast = "add_to_label_adding_toast";
                }
            }
            // Display an informative message to the user
            if (screen != null) {
                // The count selects the plural form of the message, then ${LABEL_NAME} is
                // substituted with the label's name.
                String toastMsg = StringUtil.replaceAll(localization.getLanguageWithNumber(toast, refreshablePlugin.getTag(), itemIds.size()),
                        "${LABEL_NAME}", label.getName());
                displayManager.showMessage(screen, toastMsg);
            }
        });

        // Reported before the work runs, so the event is sent even when all items were already in
        // the label.
        reportLabel(ExtraValue.LABELS_ADD, Labels.getLabelTypeFromMediaTypes(refreshablePlugin.getSapiMediaTypes()));

        // Start the thread performing the add to label operation. If less than PROGRESS_DIALOG_MIN_SIZE items
        // are being added the operation is going to be executed on this thread
        if (itemIds.size() > PROGRESS_DIALOG_MIN_SIZE) {
            thread.start();
        } else {
            // run() executes the body synchronously on the calling thread, unlike start().
            thread.run();
        }
    }

    /**
     * The actual add to label action handling. The label will be created and the items will be added to
     * it, with the label type depending on the mediatype of the refreshablePlugin associated to this handler.
     * If a UI screen is provided, a message will be shown telling the user that the items are being added.
     * If more than PROGRESS_DIALOG_MIN_SIZE items are added the operation runs in a background thread and
     * this method exits immediately, otherwise it runs before returning from this method.
     * @param itemIds list of local item IDs that will be added to the label
     * @param labelName the label name
     * @param bwsForced true if this operation is forced by bws.
     * @param screen the screen where the informative message is shown, may be null.
     */
    private void handleAddItemsToNewLabel(Vector<Long> itemIds, String labelName, boolean bwsForced, Screen screen) {
        // Computed outside the thread so the label and the analytics report use the same type. A
        // null type leaves the label's type unset and sends no event.
        final String labelType = Labels.getLabelTypeFromMediaTypes(refreshablePlugin.getSapiMediaTypes());

        // Prepare the thread that will perform the add to label operation.
        Thread thread = new Thread(() -> {
            // Id -1 denotes a label that has not been created yet.
            Label label = new Label(-1, labelName);
            if (labelType != null) {
                label.setLabelType(labelType);
            }
            // Actually add the items to the label
            uploadAndAddToLabelTrigger.start(itemIds, label, bwsForced, refreshablePlugin);
            // Display an informative message to the user
            if (screen != null) {
                String toast = "add_to_label_adding_toast";
                String toastMsg = StringUtil.replaceAll(localization.getLanguageWithNumber(toast, refreshablePlugin.getTag(), itemIds.size()),
                        "${LABEL_NAME}", labelName);
                displayManager.showMessage(screen, toastMsg);
            }
        });

        reportLabel(ExtraValue.LABEL_CREATE, labelType);

        // Start the thread performing the add to label operation. If less than PROGRESS_DIALOG_MIN_SIZE items
        // are being added the operation is going to be executed on this thread
        if (itemIds.size() > PROGRESS_DIALOG_MIN_SIZE) {
            thread.start();
        } else {
            thread.run();
        }
    }


    /**
     * Report to analytics the label operation being performed using the label type specified.
     * @param value action value from {@link com.gallavio.analytics.constants.ExtraValue}
     * @param labelType one of the predefined label types
     */
    private void reportLabel(final ExtraValue value, final String labelType) {
        // Only the gallery, music and docs label types map to an event; any other type, including
        // null, is not reported.
        Event event = null;

        if("gallery".equals(labelType)) {
            event = Event.MEDIA_ALBUM;
        } else if("music".equals(labelType)) {
            event = Event.MUSIC_PLAYLIST;
        } else if("docs".equals(labelType)) {
            event = Event.FILES_SET;
        }

        if(event != null) {
            AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.ACTION, value);
            Analytics.monitor.sendEvent(event, extras);
        }
    }

    /**
     * Display the label picker screen to ask the user to select the target
     * label where the items must be added to.
     * @param itemIds list of local item IDs that will be added to the label
     * @param screen the screen where the the label picker must be shown, null if it is the top of the application.
     * @param widget the widget where the new screen must be shown, null to use the screen.
     * @param defaultNName a default name to use for the label where the items are added to.
     * @param excludedLabelId the excluded labels.
     * @param bwsForced defines if the action is forced to run by bandwidth saver controller
     */
    private void promptLabelPickerForItems(Vector<Long> itemIds, Screen screen, Widget widget, String defaultNName, long excludedLabelId, boolean bwsForced) {
        // Show the dialog proposing the possible labels where the items may be added to
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("REFRESHABLE_PLUGIN_ID_PARAM", refreshablePlugin.getId());
        params.put("PARAM_DEFAULT_ALBUM_NAME", defaultNName);
        params.put("EXTRA_EXCLUDED_LABEL_ID", excludedLabelId);

        // Item IDs are passed to the picker screen as strings, not as Long values.
        List itemIdStringList = new ArrayList();
        for (Long itemId : itemIds) {
            itemIdStringList.add(String.valueOf(itemId));
        }
        params.put("PARAM_ITEMS_TO_ADD", itemIdStringList);
        params.put("PARAM_BWS_FORCED", bwsForced);
        // The widget takes precedence when present; the screen is used only when no widget was
        // given.
        if (widget == null) {
            // The plugin is on the top of the application: use screen
            displayManager.showScreenForResult(Controller.ScreenID.LABEL_PICKER_SCREEN_ID,
                    params, PICK_LABEL_REQUEST_CODE, screen);
        } else {
            // The widget is inside the plugin: use widget
            displayManager.showScreenForResult(Controller.ScreenID.LABEL_PICKER_SCREEN_ID,
                    params, PICK_LABEL_REQUEST_CODE, widget);
        }

    }

    /**
     * Returns the largest size among local-only items, or 0 if there are none or the list is
     * empty. Items that are not local-only are ignored.
     */
    private long getMaxFileSizeToBeUploaded(Vector<Long> itemIds, Table table) {
        long max = 0;
        for (Long itemId : itemIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, table);
            if (MediaMetadataUtils.isLocalOnlyItem(item)) {
                long fileSize = item.getLongField(item.getColIndexOrThrow(
                        "size"));
                if (fileSize > max) {
                    max = fileSize;
                }
            }
        }
        return max;
    }

    /**
     * Runs the pre-picker checks off the caller's thread: the local-item check and the size scan.
     */
    private class HandlePromptLabelPickerThread extends Thread {

        /**
         * Volatile because the progress dialog's cancel callback sets it from another thread while
         * run() reads it.
         */
        private volatile boolean actionCancelled = false;
        private Vector<Long> itemsIds;
        private Screen screen;
        private Widget widget;
        private String defaultName;
        private long excludedLabelId;

        HandlePromptLabelPickerThread(Vector<Long> itemsIds, Screen screen, String defaultNName, long excludedLabelId) {
            this.itemsIds = itemsIds;
            this.screen = screen;
            this.defaultName = defaultNName;
            this.excludedLabelId = excludedLabelId;
        }

        HandlePromptLabelPickerThread(Vector<Long> itemIds, Widget widget, String defaultNName, long excludedLabelId) {
            // The widget's container screen becomes the screen, so the progress dialog and
            // bandwidth query still have a screen to attach to.
            this(itemIds, (Screen) widget.getContainerUiScreen(), defaultNName, excludedLabelId);
            this.widget = widget;
        }

        @Override
        public void run() {
            int progressIndex = -1;

            // Show the progress dialog if needed
            if (itemsIds.size() > PROGRESS_DIALOG_MIN_SIZE) {
                // Start the progress dialog
                progressIndex = displayManager.showProgressDialog(screen,
                        localization.getLanguage("message_please_wait"), () -> actionCancelled = true);
            }

            ItemUploadRescheduler uploadRescheduler = new ItemUploadRescheduler(Controller.getInstance());
            // When some items are still local, the picker is not shown: the user is told, their
            // upload is rescheduled and the method ends.
            if (uploadRescheduler.hasLocalItems(itemsIds, refreshablePlugin)) {
                // Dismiss the progress dialog if it was shown
                if (progressIndex >= 0) {
                    displayManager.dismissProgressDialog(screen, progressIndex);
                }
                String message = localization.getLanguage("add_to_album_some_items_are_local");
                displayManager.showMessage(message);
                uploadRescheduler.rescheduleLocalItemUpload(itemsIds, refreshablePlugin);
                return;
            }

            Table table = refreshablePlugin.getMetadataTable();
            // This scan is what the cancel button interrupts, so cancellation is checked right
            // after it.
            final long maxSize = getMaxFileSizeToBeUploaded(itemsIds, table);

            // If the action has been cancelled just return
            if (actionCancelled) {
                return;
            }

            // Dismiss the progress dialog if it was shown
            if (progressIndex >= 0) {
                displayManager.dismissProgressDialog(screen, progressIndex);
            }

            // A positive size means a local-only item must be transferred, so the picker is shown
            // only after the bandwidth saver allows it. With maxSize 0 the picker opens directly
            // with bwsForced false.
            if (maxSize > 0) {
                BandwidthSaverController.ContinueTask addToLabelTaskPerformer = new BandwidthSaverController.ContinueTask() {
                    @Override
                    public void run(boolean bwsForced) {
                        promptLabelPickerForItems(itemsIds, screen, widget, defaultName, excludedLabelId, bwsForced);
                    }

                    @Override
                    public boolean transfersItemsBiggerThan(long minValue) {
                        // The bandwidth saver compares its own limit with the largest file. For
                        // example, maxSize 5000000 with minValue 1000000 returns true.
                        return maxSize > minValue;
                    }
                };

                //Start the bandwidth saver query if needed
                bandwidthSaverController.performTaskUnderBandwidthSaverControl(screen, addToLabelTaskPerformer, false, true, false);
            } else {
                promptLabelPickerForItems(itemsIds, screen, widget, defaultName, excludedLabelId, false);
            }
        }
    }

    /**
     * Returns the NetworkTaskExecutor instance
     * @return the NetworkTaskExecutor instance
     */
    protected NetworkTaskExecutor getNetworkTaskExecutor() {
        return Controller.getInstance().getNetworkTaskExecutor();
    }

    /**
     * Returns false as soon as one item lacks a membership row for this label. It also returns
     * false on any exception, so the caller then goes ahead with the add. An empty list returns
     * true.
     */
    public boolean allItemsBelongToLabel(Vector<Long> itemsIds, Label label) {
        Table labelMembershipTable = labels.getLabelsMemberShipTable();
        try {
            labelMembershipTable.open();
            int GUID_COL_INDEX = labelMembershipTable.getColIndexOrThrow("item_guid");
            int LABEL_COL_INDEX = labelMembershipTable.getColIndexOrThrow("label_id");
            // Membership rows are keyed by server GUID, so the local IDs are mapped to GUIDs
            // first.
            List<String> guids = MediaMetadataUtils.getGuidsFromLuids(itemsIds, refreshablePlugin.getMetadataTable());

            for (String guid : guids) {
                // A new filter per GUID matches both the item GUID and this label's id.
                QueryFilter filter = labelMembershipTable.createQueryFilter();
                filter.addValueFilter(GUID_COL_INDEX, true, 0, guid);
                filter.addValueFilter(LABEL_COL_INDEX, true, 0, label.getId());

                // Find membership
                QueryResult qr = null;
                try {
                    qr = labelMembershipTable.query(filter);
                    if (!qr.hasMoreElements()) {
                        return false;
                    }
                } finally {
                    qr.close();
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Failed to check items label membership", e);
            return false;
        } finally {
            try {
                labelMembershipTable.close();
            } catch (IOException e) {
                Log.error(TAG_LOG, () -> "Cannot close the label membership table", e);
            }
        }
        return true;
    }

}
