/*
 * Makes an item the cover of a label on the server and mirrors the result locally. run() calls
 * setCover, which resolves the server guids of the item and label, posts a label set-cover request
 * through SapiHandler and, on success, stores a cover in CoverRepository and broadcasts a
 * label-updated bus message. Failures are kept in hadErrors and lastErrorCode.
 * getNextSuggestedRescheduleTime reads these later to choose between a retry delay and a final
 * notification, so it depends on run having finished first. onTaskScheduled shows a toast as soon
 * as the task is scheduled.
 */
package com.gallavio.client.engine;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.notification.ErrorNotification;
import com.gallavio.client.notification.SuccessNotification;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.dal.CoverRepository;
import com.gallavio.json.JsonParserImpl;
import com.gallavio.label.model.Cover;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

import java.io.IOException;

public class LabelSetCoverTask  extends BasicTask {

    private static final String TAG_LOG = LabelSetCoverTask.class.getSimpleName();

    /**
     * ERROR_CODE_NONE marks no classified failure; run resets to it before each attempt.
     */
    public static final int ERROR_CODE_NONE    = -1;
    public static final int ERROR_CODE_GENERIC = 1000;
    public static final int ERROR_CODE_NETWORK = 1001;

    private final Long      itemId;
    /**
     * Set in setCover from the item guid parsed as a long, and used as the cover item id when the
     * server response carries no cover object.
     */
    private Long            itemCoverGuid;
    private final Label     label;
    /**
     * hadErrors and lastErrorCode outlive run, because the reschedule and notification methods
     * read them afterwards.
     */
    private boolean         hadErrors;
    private int             lastErrorCode;
    private Configuration   configuration;
    private Localization    localization;
    private RefreshablePlugin refreshablePlugin;
    /**
     * Always the default provider; the null check in getNextSuggestedRescheduleTime never sees
     * null from this constructor.
     */
    private final RescheduleStrategyProvider rescheduleStrategyProvider;

    public LabelSetCoverTask(Long itemId, Label label,
                             RefreshablePlugin refreshablePlugin, Controller controller) {
        // The label is reloaded by id from a new Labels instance, so its name and face flag come
        // from that lookup rather than from the passed object.
        this.label= new Labels().getLabel(label.getId());
        this.itemId = itemId;
        this.refreshablePlugin = refreshablePlugin;
        configuration = controller.getConfiguration();
        localization = controller.getLocalization();
        rescheduleStrategyProvider = new DefaultRescheduleStrategyProvider();
    }

    /**
     * Run method for set a new cover to a label. The item is referred by the itemId long
     */
    public void run() {

        // Reset so a retried run does not carry the outcome of the previous attempt.
        hadErrors = false;
        lastErrorCode = ERROR_CODE_NONE;
        try {
            setCover();
        } catch (Exception e) {
            // Any exception counts as an error, but only IOException sets the network code. Other
            // exceptions leave ERROR_CODE_NONE, which later gives the generic detail text and no
            // retry.
            hadErrors = true;
            if (e instanceof IOException) {
                lastErrorCode = ERROR_CODE_NETWORK;
            }
        }
    }



    private void setCover() throws Exception {
        JSONObject request = new JSONObject();
        JSONObject data = new JSONObject();
        String itemGuid = MediaMetadataUtils.getGuidFromLuid(itemId, refreshablePlugin.getMetadataTable());
        // A non-numeric guid throws NumberFormatException here, which run catches as a non-network
        // error.
        itemCoverGuid =  Long.parseLong(itemGuid);


        // The label is sent by its server guid, resolved from the labels table, and the cover by
        // the item guid.
        data.put("labelid", MediaMetadataUtils.getGuidFromLuid(label.getId(),new Labels().getTable()));
        data.put("coverid", itemGuid);

        request.put("data", data);
        // A response holding an "error" key goes through setCoverToLabelFailed(null), which sets
        // ERROR_CODE_GENERIC, so the task is not rescheduled.
        JSONObject externalIdsJSON = createSapiHandler().query("label", "set-cover",
                null, null, request, "POST");
        if (externalIdsJSON != null && externalIdsJSON.has("error")) {
            setCoverToLabelFailed(null);
        } else {
            JSONObject labelSetCoverJson = externalIdsJSON.optJSONObject("data");
            locallyUpdateLabelCover(labelSetCoverJson, label.getId());
        }
    }

    /**
     * Prefers the cover object returned by the server, parsed into a Cover. Otherwise it stores a
     * Cover carrying only itemCoverGuid. The bus message is sent in both cases.
     */
    private void locallyUpdateLabelCover(JSONObject labelSetCoverJson, Long labelId) {
        if (labelSetCoverJson != null && labelSetCoverJson.has("cover")) {
            JSONObject coverJson = labelSetCoverJson.optJSONObject("cover");
            Log.info(TAG_LOG,() -> "Updating local label cover with remote info: " + coverJson.toString());
            Cover cover = JsonParserImpl.Companion.getNewInstance().fromJson(coverJson.toString(), Cover.class);
            CoverRepository.getInstance().updateCover(labelId, cover);
        }
        else{
            Log.info(TAG_LOG,() -> "Updating local label cover with local label id");
            Cover cover = new Cover();
            cover.setCoverItemId(itemCoverGuid);
            CoverRepository.getInstance().updateCover(labelId, cover);
        }
        // Lets listeners on the bus refresh the label after its cover changed.
        BusMessage message = new LabelsBusMessage(label.getId(), BusMessage.Action.UPDATED);
        BusService.sendMessage(message);
    }

    /**
     *  returns the ID of the task.
     * @return
     */
    public String getId() {
        // For label 12 and item 34 this yields "LabelSetCoverTask id 12, cover 34".
        StringBuffer id = new StringBuffer();

        id.append(TAG_LOG);
        id.append(" id ").append(label.getId());
        id.append(", cover ").append(itemId);

        return id.toString();
    }

    /**
     * Protected so a subclass can supply a different handler, while the request built in setCover
     * stays the same.
     */
    protected SapiHandler createSapiHandler() {
        return new SapiHandler(configuration, configuration.getCredentialsProvider());
    }


    /**
     * Gets the next time this task should be retried to handle a reschedule and
     * returns the next suggested time when the task shoul be rescheduled.
     *
     * @param rescheduleCount the number of times this task was already
     *                        rescheduled.
     * @param t Throwable cause of the previous unsuccesful attempt. It can be null if the
     *                 cause is unknown.
     * @return the next suggested execution time, or -1 if the task shouldn't
     *         be rescheduled.
     */
    public long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t) {

        // After a network failure, the provider's delay for rescheduleCount is returned, and the
        // failure notification is sent only once the provider gives -1. Every other outcome,
        // including success, sends a notification and returns -1, so a successful run is never
        // rescheduled.
        long nextSuggestedRescheduleTime;
        if (rescheduleStrategyProvider != null && lastErrorCode == ERROR_CODE_NETWORK) {
            nextSuggestedRescheduleTime = rescheduleStrategyProvider.computeNextRescheduleTime(rescheduleCount);
            if(nextSuggestedRescheduleTime == -1L) {
                sendNotificationMessage();
            }
        } else {
            sendNotificationMessage();
            nextSuggestedRescheduleTime = -1L;
        }

        return nextSuggestedRescheduleTime;
    }

    /**
     * Chooses failure or success from hadErrors as left by the last run.
     */
    private void sendNotificationMessage() {
        // Let the user know about errors
        if (hadErrors) {
            sendFailureNotification();
        } else {
            SuccessNotification.sendNew();
        }
    }

    private void sendFailureNotification() {
        // Fills the ${LABEL_NAME} and ${ERROR_DETAIL} placeholders of the plugin-specific
        // template.
        String details = localization.getLanguageWithSource("changecover_label_failed_notification_details",refreshablePlugin.getTag());
        details = StringUtil.replaceAll(details, "${LABEL_NAME}", label.getName());
        details = StringUtil.replaceAll(details, "${ERROR_DETAIL}", getDetailedMessageFromErrorCode(lastErrorCode));
        String title = localization.getLanguageWithSource("notification_action_changecover_label", refreshablePlugin.getTag());
        ErrorNotification.newInstance(title, details, ErrorNotification.PersistenceType.PERMANENT).send();
    }

    /**
     * Only ERROR_CODE_NETWORK gets the network text; ERROR_CODE_GENERIC and ERROR_CODE_NONE both
     * map to the generic text.
     */
    private String getDetailedMessageFromErrorCode(int lastErrorCode) {
        if (lastErrorCode == ERROR_CODE_NETWORK) {
            return localization.getLanguage("add_to_label_failed_notification_detail_network_error");
        } else {
            return localization.getLanguage("add_to_label_failed_notification_detail_generic_error");
        }
    }

    /**
     * The call in setCover passes null, so it logs without a stack trace and sets
     * ERROR_CODE_GENERIC.
     */
    private void setCoverToLabelFailed(Exception e) {
        String msg = String.format("Failed to setcover id:%d to label id:%d ", itemId, label.getId());
        if (e != null) {
            Log.error(TAG_LOG, msg, e);
        } else {
            Log.error(TAG_LOG, msg);
        }
        hadErrors = true;
        if (e instanceof IOException) {
            lastErrorCode = ERROR_CODE_NETWORK;
        } else {
            lastErrorCode = ERROR_CODE_GENERIC;
        }
    }

    /**
     * Face labels use a shared toast string; other labels use one looked up with the plugin tag.
     * The label name is substituted in both.
     */
    @Override
    public void onTaskScheduled() {
        super.onTaskScheduled();
        String successMessage;
        if (label.isFace()) {
            successMessage = localization.getLanguage("coverchange_face_toast");
        } else {
            successMessage = localization.getLanguageWithSource("coverchange_label_toast", refreshablePlugin.getTag());
        }
        successMessage = StringUtil.replaceAll(successMessage, "${LABEL_NAME}", label.getName());
        Controller.getInstance().getDisplayManager().showMessage(successMessage);
    }

}
