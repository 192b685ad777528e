/*
 * Runs the user-facing actions on labels (albums and collections): delete, leave, rename, add
 * items, set cover, merge, share a link, stop sharing and turn collaboration on or off. Each
 * action checks connectivity and a non-null label first, and often asks through a dialog or an
 * introduce-yourself prompt before going on. The work itself happens in one of three ways: local
 * table flags plus a bus message, a task scheduled on the controller's network executor, or a
 * plain background thread for server calls. The static methods reach everything through
 * Controller.getInstance(), while the instance methods use the controller, screen, plugin,
 * localization and dialog manager given to the constructor.
 */
package com.gallavio.client.controller;

import android.app.Activity;
import android.content.Intent;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.client.engine.LabelDeleteTask;
import com.gallavio.client.engine.LabelRenameTask;
import com.gallavio.client.engine.LabelSetCoverTask;
import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.notification.ErrorNotification;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.services.ExternalServiceHandler;
import com.gallavio.client.share.intent.ShareVia;
import com.gallavio.client.source.CollaborativeLabelsManager;
import com.gallavio.client.source.ICollaborativeLabelsManager;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.concurrent.TaskExecutor;
import com.gallavio.platform.DialogManager;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.IMediaSetSapiManager;
import com.gallavio.sapisync.sapi.MediaSetSapiManagerFactory;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.IntroduceYourselfUtil;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * The Controller will perform all the operations to better handle Labels (Album and collections)
 */


public class LabelActionsHandler {

    private static final String TAG_LOG = LabelActionsHandler.class.getSimpleName();
    
    /**
     * Supplies the network executor, display manager and labels table to the instance methods.
     */
    private final Controller controller;
    /**
     * The plugin tag picks localized strings and analytics values. removeShareLabel casts this
     * plugin to SourcePlugin, so it must be one there.
     */
    private final RefreshablePlugin refreshablePlugin;
    /**
     * Used as the parent of every dialog. internalShareLink also casts it to Activity.
     */
    private final Screen screen;
    private final Localization localization;
    private final DialogManager dialogManager;

    /**
     * Placeholder in the collaboration dialog title, replaced by the localized label type from
     * getLabelNameByType.
     */
    private static final String LABEL_TYPE_MARKER = "$LABEL_TYPE$";

    /**
     * @param controller
     * @param refreshablePlugin --> refresh purpose object
     * @param screen
     */
    @Deprecated
    public LabelActionsHandler(Controller controller, RefreshablePlugin refreshablePlugin, Screen screen) {
        // Pulls localization from the controller and the dialog manager from PlatformFactory, so
        // both come from global state and cannot be set by the caller.
        this(controller, refreshablePlugin, screen, controller.getLocalization(), PlatformFactory.getDialogManager());
    }

    /**
     * @param controller
     * @param refreshablePlugin --> refresh purpose object
     * @param screen
     * @param localization
     * @param dialogManager
     */
    public LabelActionsHandler(Controller controller, RefreshablePlugin refreshablePlugin, Screen screen,
                               Localization localization, DialogManager dialogManager) {
        this.controller = controller;
        this.refreshablePlugin = refreshablePlugin;
        this.screen = screen;
        this.localization = localization;
        this.dialogManager = dialogManager;
    }

    /**
     * Static internel method that show a (so called) Toast message 
     * that indicates the success of the remove operation
     *
     * @param label
     */
    private static void showRemoveLabelMessage(Label label) {
        Controller controller = Controller.getInstance();
        DisplayManager displayManger = controller.getDisplayManager();
        Localization localization = Controller.getInstance().getLocalization();

        // The message key is resolved with the "gallery" source and the label's origin as
        // suffixes, then ${LABEL_NAME} is swapped for the label name.
        String message = StringUtil.replaceAll(localization.getLanguageWithSuffixes("delete_label_toast", "gallery", label.getOrigin()),
                "${LABEL_NAME}", label.getName());
                                               
        displayManger.showMessage(message);
    }

    /**
     * Static internel method that show a (so called) Toast message 
     * that indicates the success of the leave operation
     *
     * @param label
     */
    private static void showLeaveLabelMessage(Label label) {
        final DisplayManager displayManager = Controller.getInstance().getDisplayManager();
        final Localization localization = Controller.getInstance().getLocalization();

        // The leave text is chosen by label type, so each type can have its own wording.
        String message = StringUtil.replaceAll(localization.getLanguageWithTag("leave_label_toast", label.getLabelType()),
                                               "${LABEL_NAME}", label.getName());
        
        displayManager.showMessage(message);
    }
    
    /**
     * Leave a label
     * 
     * @param label --> object representing an label
     * @param handler --> method to be executed
     */
    public static void leaveLabel(final Label label, final Runnable handler){

        // Sets the local deleted and dirty flags before anything else, so the handler and bus
        // subscribers that run next already see the label as gone.
        locallyMarkLabelAsDeleted(label);

        if (handler != null) {
            handler.run();
        }
        //Dispatch a message to notify the changes
        BusService.sendMessage(new LabelsBusMessage(label.getId(), BusMessage.Action.DELETED));

        // The server-side delete runs later on the network executor. The local change and the bus
        // message have already gone out by then, whatever the network result.
        LabelDeleteTask networkTask = new LabelDeleteTask(label, Controller.getInstance());

        Controller.getInstance().getNetworkTaskExecutor().scheduleTaskWithPriority(
                networkTask,
                90,
                5
        );
        showLeaveLabelMessage(label);
    }

    /**
     * This method remove a label
     * 
     * @param label --> object representing an label
     * @param handler --> method to be executed
     */
    public static void removeLabel(final Label label, final Runnable handler) {
        removeLabel(label, handler, true);
    }

    public static void removeLabel(final Label label, final Runnable handler, boolean showMessage) {
        removeLabel(label, handler, showMessage, Controller.getInstance().getNetworkTaskExecutor());
    }

    /**
     * Does the same local marking as locallyMarkLabelAsDeleted, written out inline. Unlike
     * leaveLabel, the caller can pass its own executor here and choose whether the removal message
     * is shown.
     */
    public static void removeLabel(final Label label, final Runnable handler, boolean showMessage, TaskExecutor networkTaskExecutor) {
        Labels labels = Controller.getInstance().getLabels();

        Long labelId = label.getId();
        labels.changeLabelDeleteField(labelId, true);
        labels.changeLabelDirtyField(labelId, true);

        if (handler != null) {
            handler.run();
        }
        //Dispatch a message to notify the changes
        BusService.sendMessage(new LabelsBusMessage(labelId, BusMessage.Action.DELETED));

        LabelDeleteTask networkTask = new LabelDeleteTask(label, Controller.getInstance());

        networkTaskExecutor.scheduleTaskWithPriority(
                networkTask,
                90,
                5
        );

        if (showMessage) {
            showRemoveLabelMessage(label);
        }
    }

    /**
     * Mark a label as deleted in the local database without triggering any network task.
     * 
     * @param label The label to mark (cannot be null).
     * 
     * @return the id of the label deleted (or to be deleted on sync)
     */
    public static Long locallyMarkLabelAsDeleted(final Label label) {
        return locallyMarkLabelAsDeleted(label, true);
    }

    /**
     * Set the deleted flag of a label in the local database and mark it as dirty,
     * without triggering any network task.
     * 
     * @param label The label to mark (cannot be null).
     * @param deleted the value stored in the deleted field
     * 
     * @return the id of the label deleted (or to be deleted on sync)
     */
    public static Long locallyMarkLabelAsDeleted(final Label label, boolean deleted) {
        Labels labels = Controller.getInstance().getLabels();

        Long labelId = label.getId();
        // Passing false clears the deleted flag but still sets dirty, so the row is still picked
        // up for the next sync.
        labels.changeLabelDeleteField(labelId, deleted);
        labels.changeLabelDirtyField(labelId, true);
        return labelId;
    }
    
    /**
     * This method ask the user a confirm and remove the label
     * 
     * @param label --> object representing an label
     * @param handler --> method to be executed
     */
    public void askConfirmationAndRemoveLabel(Label label, final Runnable handler) {

        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        final Labels labels = Controller.getInstance().getLabels();
        Tuple labelTuple = labels.getLabelWithLabelId(label.getId());
        // getColIndexOrThrow fails when the row has no set_id column. The tuple must also exist
        // for the label's id.
        int columnIndex = labelTuple.getColIndexOrThrow("set_id");
        long coverId = labelTuple.getLongField(columnIndex);

        String languageId = "sourcefilteredview_delete";
        
        // A set_id other than -1 selects the shared-label wording. For example, set_id 42 gives
        // "sourcefilteredview_delete_shared", while -1 keeps "sourcefilteredview_delete".
        if (coverId != -1) {
            languageId = "sourcefilteredview_delete_shared";
        }

        //alter if it is a highlight
        String discardLanguageId = "delete_label_confirm_delete";
        if (label.isHighlight()) {
            languageId = "sourcefilteredview_delete_highlight";
            discardLanguageId = "common_discard";
        }

        //alter if it is a face
        if (label.isFace()) {
            languageId = "sourcefilteredview_delete_face";
            discardLanguageId = "common_discard";
        }

        String question = StringUtil.replaceAll(this.localization.getLanguageWithSource(languageId, this.refreshablePlugin.getTag()),
                "${LABEL_NAME}", label.getName());

        // Nothing is deleted until the user confirms. The removal message is always shown on this
        // path. Cancel passes a null handler, so it just closes the dialog.
        Runnable okHandler = new Runnable() {
            public void run() {
                LabelActionsHandler.this.removeLabel(label, handler, true);;
            }
        };

        String okcaption = this.localization.getLanguage(discardLanguageId);
        String cancelCaption = this.localization.getLanguage("delete_label_cancel_delete");

        this.dialogManager.showAlertDialog(screen, null, question, okcaption, okHandler, cancelCaption, null);
    }

    
     /** This method ask the user a confirm and leave the label
     * 
     * @param label --> object representing an label
     * @param handler --> method to be executed
     */
    public void askConfirmationAndLeaveLabel(Label label, final Runnable handler) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }
                
        // Unlike the remove flow, the prompt goes through the display manager's ok/cancel question
        // instead of the injected dialog manager.
        String question = StringUtil.replaceAll(this.localization.getLanguageWithTag("message_leave_label", label.getLabelType()),
                                                "${LABEL_NAME}", label.getName());

        Runnable okHandler = new Runnable() {
            public void run() {
                leaveLabel(label, handler);
            }
        };
        this.controller.getDisplayManager().askOkCancelQuestion(screen, question, okHandler, null, 0L);
    }
    
    /**
     * Process the renaming of an label
     * 
     * @param label --> object representing an label
     */
    public void renameLabel(final Label label) {
        renameLabel(label, refreshablePlugin);
    }

    /**
     * Process the renaming of an label
     * This method is more generic and could be reused in other context
     *
     * @param label --> object representing an label
     */
    public static void renameLabel(final Label label, final RefreshablePlugin refreshablePlugin) {
        // Only schedules a LabelRenameTask for the label as it is now. The caller must already
        // have set the new name on the label, as promptLabelNewNameAndRename does.
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        // prepare the networktask
           LabelRenameTask renameAlbumNetworkTask = new LabelRenameTask(label, refreshablePlugin, Controller.getInstance());
           
           // Schedule the networkTask
           Controller.getInstance().getNetworkTaskExecutor().scheduleTaskWithPriority(
                   renameAlbumNetworkTask,
                   90,
                   11
           );

    }

    /**
     * Shows an edit box that starts with the current name. On OK, the new name is written to the
     * label object before the rename task is scheduled. If the name is unchanged, nothing happens.
     */
    public static void promptLabelNewNameAndRename(Activity activity, final Label label,final RefreshablePlugin refreshablePlugin) {
        final Localization localization = Controller.getInstance().getLocalization();
        PlatformFactory.getDialogManager().showEditTextDialog(
                activity,
                localization.getLanguageWithSuffixes("label_view_menu_name_face", refreshablePlugin.getTag(), label.getOrigin()),
                label.getName(),
                false,
                localization.getLanguage("label_view_name_face_dialog_ok"),
                newName -> {
                            if (!newName.equals(label.getName())) {
                                label.setName(newName);
                                renameLabel(label, refreshablePlugin);
                            }
                },
                localization.getLanguage("dialog_cancel"),
                null);
    }

    /**
     * Add the selected items to the label (existing or new created)
     * 
     * @param itemsIds
     * @param label
     * @param isRename
     */
    public void addToLabel(final Vector<Long> itemsIds, final Label label, final boolean isRename) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        // An id of -1 marks a label not yet stored. It goes straight to the add step, with no
        // reload and no introduce-yourself prompt.
        if (label.getId() == -1) {
            internalAddToLabel(itemsIds, label, isRename);
        } else {
            Labels labels = new Labels();
            // Reloads the label from a fresh Labels instance, so the shared state and origin
            // checked below come from stored data rather than the caller's copy.
            final Label labelToShare = labels.getLabel(label.getId());
            if (isLabelHasBeenSharedOrNotMine(labelToShare)) {
                Runnable onIntroduceYourselfClosedActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        internalAddToLabel(itemsIds, labelToShare, isRename);
                    }
                };
                IntroduceYourselfUtil.getNewInstance().showIntroduceYourselfForAction(this.screen,
                        128,
                        onIntroduceYourselfClosedActionRunnable,
                        IntroduceYourselfUtil.getExtrasForLabelActions(label.getLabelType()));
            } else {
                internalAddToLabel(itemsIds, labelToShare, isRename);
            }
        }
    }

    private boolean isLabelHasBeenSharedOrNotMine(Label labelToShare) {
               // True when the label has been shared, or when its origin is anything other than
               // Labels.Origin.DEFAULT.
               return labelToShare.haveBeenShared() || !Labels.Origin.DEFAULT.toString().equals(labelToShare.getOrigin());
    }

    private void internalAddToLabel(final Vector<Long> itemsIds, final Label label, final boolean isRename) {
        // Checked again because this can run later, from the introduce-yourself callback, when the
        // network may be gone.
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        AddToLabelHandler addToLabelHandler = new AddToLabelHandler(this.refreshablePlugin, this.controller);
        addToLabelHandler.AddToLabelWithoutPicker(itemsIds, label, isRename, screen);
    }

    /**
     * Schedule the task that sets a new cover ( image or video ) to a label
     * 
     * @param pictureIdToSetAsCover
     * @param label
     */
    public void setCover(final Long pictureIdToSetAsCover, final Label label) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }
        
        // prepare the networkTask
         LabelSetCoverTask setCoverTask = new LabelSetCoverTask(pictureIdToSetAsCover, label, this.refreshablePlugin, this.controller);

         // Schedule the networkTask
         this.controller.getNetworkTaskExecutor().scheduleTaskWithPriority(
                 setCoverTask,
                 90,
                 12
         );
    }
    
    /**
     * Un-share a label, after asking the user for confirmation
     */
    public void removeShareLabel(Label label) {
        removeShareLabel(label, null);
    }

    public void removeShareLabel(final Label label, final Runnable postExecuteRunnable) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }
        
        Runnable onYesRunnable = new Runnable() {
            public void run() {
                // Unsharing is handed to ExternalServiceHandler on the network executor. The
                // analytics event and the follow-up runnable run right after the request is handed
                // off, without waiting for its result.
                ExternalServiceHandler esh = new ExternalServiceHandler(controller, controller.getNetworkTaskExecutor(), 10, 3);
                esh.removeLabelFromShare(label, (SourcePlugin)refreshablePlugin);
                AnalyticsExtras extras = new AnalyticsExtras();
                // A plugin tag other than music, gallery or files adds no ITEM extra, but
                // REMOVE_SHARE is still sent.
                switch (refreshablePlugin.getTag()) {
                    case "music":
                        extras.put(ExtraKey.ITEM, ExtraValue.REMOVE_SHARE_MUSIC);
                        break;
                    case "gallery":
                        extras.put(ExtraKey.ITEM, ExtraValue.REMOVE_SHARE_GALLERY);
                        break;
                    case "files":
                        extras.put(ExtraKey.ITEM, ExtraValue.REMOVE_SHARE_FILES);
                        break;
                }
                Analytics.monitor.sendEvent(Event.REMOVE_SHARE, extras);
                if (postExecuteRunnable != null) {
                    postExecuteRunnable.run();
                }
            }
        };
        
        String text = StringUtil.replaceAll(localization.getLanguage("share_label_remove_message"), "${ALBUM_NAME}", label.getName());
        controller.getDisplayManager().askGeneralTwoAnswersQuestion(screen, text, onYesRunnable, localization.getLanguage("share_label_remove_action"), null, localization.getLanguage("dialog_cancel"), 0L);
    }
    
    /**
     * Check if the device has connectivity
     * 
     * @return true if a connection is available, otherwise a message is displayed
     */
    public static boolean hasNetwork() {
        // When there is no connection, the display manager shows the "no_connection_toast" text
        // and this returns false.
        return Controller.getInstance().getDisplayManager()
                .isConnectionAvailableOrDisplayMessage(Controller.getInstance().getLocalization().getLanguage("no_connection_toast"));
    }
    
    private static boolean isNetworkAndLabelOk(Label label){
        // The network check runs first, so the no-connection message can show even when the label
        // is null.
        if(!hasNetwork() || label == null){
            return false;
        }
        return true;
    }
    
    /**
     * Get the link for one label
     * 
     * @param label
     */
    public void getLink(final Label label) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }
        
        // Two gates run in order before the link is shown: the collaboration dialog, skipped for
        // labels already shared, then the introduce-yourself prompt. Only when that prompt closes
        // does internalGetLink open the share sheet.
        showCollaborativeEditDialog(label, new Runnable() {
                    @Override
                    public void run() {
                        Runnable onIntroduceYourselfClosedActionRunnable = new Runnable(){
                            @Override
                            public void run() {
                                internalGetLink(label);
                            }
                        };
                        IntroduceYourselfUtil.getNewInstance().showIntroduceYourselfForAction(
                                screen,
                                126,
                                onIntroduceYourselfClosedActionRunnable,
                                IntroduceYourselfUtil.getExtrasForLabelActions(label.getLabelType())
                        );
                    }
                });
    }

    private void internalGetLink(final Label label) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        // The share sheet gets a new media set manager each time, built from the current plugin.
        ShareVia.from(this.screen.getUiScreen(), this.controller)
                .withLabel(label, createMediaSapiManager())
                .show();
    }

    public void setLabelCollaborative(Label label, final boolean setAsCollaborative, final boolean showToast) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        // The collaboration change is deferred until the introduce-yourself prompt closes.
        Runnable onIntroduceYourselfClosedActionRunnable = new Runnable(){
            @Override
            public void run() {
                internalsetLabelCollaborative(label, setAsCollaborative, showToast);
            }
        };
        IntroduceYourselfUtil.getNewInstance().showIntroduceYourselfForAction(
                this.screen,
                125,
                onIntroduceYourselfClosedActionRunnable,
                IntroduceYourselfUtil.getExtrasForLabelActions(label.getLabelType())
        );
    }

    private void internalsetLabelCollaborative(Label label, final boolean setAsCollaborative, final boolean showToast) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }

        // The toast appears before the server call finishes, so it reports the start of the
        // change, not its success.
        if (showToast) {
            if (setAsCollaborative) {
                ToastUtils.showToastMessageForLocalizationKey("enabling_collaboration_label_toast");
            } else {
                ToastUtils.showToastMessageForLocalizationKey("disabling_collaboration_label_toast");
            }
        }
        // The server call runs on a new thread. Any exception becomes a permanent error
        // notification whose text says whether enabling or disabling failed.
        new Thread(() -> {
            try {
                getCollaborativeLabelsManager().setLabelCollaboration(label, setAsCollaborative);
            } catch (Exception ex) {
                String errorMessage = setAsCollaborative ?
                        this.localization.getLanguage("enabling_collaboration_label_toast_error") :
                        this.localization.getLanguage("disabling_collaboration_label_toast_error");
                ErrorNotification.newInstance(errorMessage, this.localization.getLanguage("enable_disable_collaboration_detail_error"), ErrorNotification.PersistenceType.PERMANENT).send();
            }
        }).start();
    }


    /**
     * Makes a blocking server call, so it is only called from a background thread. It returns null
     * when there is no response or no URL.
     */
    private String retrievePublicLinkForLabel(final Label label) {
        String url = null;
        MediaSetLandingPageResponse response = createMediaSapiManager().saveMediaSetForLabel(label);
        if (response != null && response.getUrl() != null) {
            url = response.getUrl();
            String setId = response.getSetId();

            // Save the setId (sharedAlbumID)
            if (setId != null){
                // Long.valueOf throws on a set id that is not numeric. On success, the set id is
                // kept on the label object and also saved to the labels table.
                label.setSetId(Long.valueOf(setId));
                updateLabelSetId(label);
            }
        }
        return url;
    }

    /**
     * Protected factory methods, so a subclass can supply other managers.
     */
    protected IMediaSetSapiManager createMediaSapiManager() {
        return MediaSetSapiManagerFactory.getNewInstance(this.refreshablePlugin).getMediaSetSapiManager();
    }

    protected ICollaborativeLabelsManager getCollaborativeLabelsManager() {
        return CollaborativeLabelsManager.getNewInstance();
    }

    /**
     * store into the db the new setId
     *
     * @param label the label object
     */
    private void updateLabelSetId(Label label) {

        final Table table = this.controller.getLabels().getTable();
        try {
            table.open();

            // Builds a row keyed by the label id and writes only set_id into it before the update.
            final Tuple tupleToUpdate = table.createNewRow(label.getId());

            int index = tupleToUpdate.getColIndexOrThrow("set_id");
            tupleToUpdate.setField(index, label.getSetId());

            table.update(tupleToUpdate);

        } catch (Exception e) {
        } finally {
            // The table is closed in finally whether opening or updating succeeded or failed.
            try {
                table.close();
            } catch (IOException iox) {}
        }
    }

    public void shareLink(final Label label) {
        if (!isNetworkAndLabelOk(label)) {
            return;
        }
        // Uses the same gate order as getLink, then shares the public URL through the system
        // chooser instead of the share sheet.
        showCollaborativeEditDialog(label, new Runnable() {
            @Override
            public void run() {
                Runnable onIntroduceYourselfClosedActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        internalShareLink(label);
                    }
                };

                IntroduceYourselfUtil.getNewInstance().showIntroduceYourselfForAction(
                        screen,
                        129,
                        onIntroduceYourselfClosedActionRunnable,
                        IntroduceYourselfUtil.getExtrasForLabelActions(label.getLabelType())
                );
            }
        });
    }


    /**
     * Share the link of one label with another application
     *
     * @param label
     */
    private void internalShareLink(final Label label) {
        if (!isNetworkAndLabelOk(label) ) {
            return;
        }

        // retrieving the public link calls the server, so it runs in a separate thread
        Thread showAlbumThread = new Thread(() -> {
            // This runs on a background thread. The screen must be an Activity or the cast below
            // throws. If no URL came back, a message is shown and the chooser is not opened.
            ToastUtils.showToastMessageForLocalizationKey("share_get_link_preparing_link");
            String link =retrievePublicLinkForLabel(label);
            if (link == null) {
                ToastUtils.showToastMessageForLocalizationKey("native_share_sent_to_message_content_failed");
                return;
            }
            // A plain-text ACTION_SEND intent carrying the link as text and the label name as
            // subject.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, label.getName());
            String sharingTitle = localization.getLanguage("label_menu_share_via");
            ((Activity) screen).startActivity(Intent.createChooser(sharingIntent, sharingTitle));

        });
        showAlbumThread.start();
    }


    /**
     * Merge Labels
     *
     * @param labelsToMerge label will be merged
     * @param mergedIntoId label result of the merge
     */
    public void mergeLabels(final List<Long> labelsToMerge, final Long mergedIntoId) {
        // Runs without the network or null checks used elsewhere. mergedIntoId must not be null,
        // since it is unboxed here.
        LabelMergeTask mergeNetworkTask = new LabelMergeTask(labelsToMerge, mergedIntoId.longValue());
        Controller.getInstance().getNetworkTaskExecutor().scheduleTaskWithPriority(
                                                                                   mergeNetworkTask,
                                                                                   90,
                                                                                   10
        );
    }

    protected void showCollaborativeEditDialog(Label label, Runnable onConfirmationRunnable) {
        // A label that has already been shared skips the dialog and goes straight to the follow-up
        // action.
        if (label.haveBeenShared()) {
            Log.debug(TAG_LOG, () -> "label already has been shared, collaborative edit dialog not required" );
            onConfirmationRunnable.run();
            return;
        }
        String title = this.localization.getLanguage("share_collaboration_dialog_title").replace(LABEL_TYPE_MARKER, this.getLabelNameByType(label));
        String msg =  this.localization.getLanguage("share_collaboration_dialog_msg");
        String positiveLabel = this.localization.getLanguage("share_collaboration_dialog_positive");
        String negativeLabel = this.localization.getLanguage("share_collaboration_dialog_negative");
        DialogManager dialogManager = PlatformFactory.getDialogManager();
        // The positive button turns on collaboration without a toast, then runs the follow-up. The
        // negative button runs the same follow-up without turning it on, so either button leads to
        // the action.
        Runnable internalOnConfirmationRunnable = () -> {
                ((Runnable) () -> internalsetLabelCollaborative(label, true, false)).run();
                onConfirmationRunnable.run();
        };
        dialogManager.showAlertDialog(
                this.screen,
                title,
                msg,
                positiveLabel,
                internalOnConfirmationRunnable,
                negativeLabel,
                onConfirmationRunnable);
    }

    /**
     * "gallery" maps to the album wording and "docs" to the set wording. Any other type gives an
     * empty string, so the title marker is simply removed.
     */
    private String getLabelNameByType(Label label) {
        switch (label.getLabelType()) {
            case "gallery":
                return this.localization.getLanguage("share_collaboration_dialog_label_type_album");
            case "docs":
                return this.localization.getLanguage("share_collaboration_dialog_label_type_set");
                default:
                return "";
        }
    }

}
