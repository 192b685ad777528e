/*
 * Asks the user to confirm removing items from a label and, after a yes, does the removal on a new
 * thread. The question is the localized text picked by the number of items, with the label's name
 * put in for ${LABEL_NAME}. The items come as local ids of the plugin's metadata table and are
 * turned into guids, because membership rows name items by guid.
 */
package com.gallavio.client.controller;

import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.Screen;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.Table;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * Removes items from a label once the user confirms: their membership rows are deleted and the
 * label is marked dirty, so the label sync sends the change to the server.
 */
public class RemoveFromLabelHandler {

    private static final String TAG_LOG = RemoveFromLabelHandler.class.getSimpleName();

    private final RefreshablePlugin refreshablePlugin;

    public RemoveFromLabelHandler(RefreshablePlugin refreshablePlugin) {
        this.refreshablePlugin = refreshablePlugin;
    }

    public void handleRemoveItemsFromLabel(final Vector<Long> itemsIds, final Label label, Screen screen) {
        // Null or empty ids, or a null label, return at once, so no question is asked.
        if (itemsIds == null || itemsIds.isEmpty() || label == null) {
            return;
        }
        Controller controller = Controller.getInstance();
        Localization localization = controller.getLocalization();
        DisplayManager displayManager = controller.getDisplayManager();
        String question = StringUtil.replaceAll(
                localization.getLanguageWithNumber("remove_from_label_confirm", itemsIds.size()),
                "${LABEL_NAME}", label.getName());
        // Only a yes starts the removal thread, keeping table work off the caller's thread; the no
        // action is null.
        displayManager.askYesNoQuestion(screen, question,
                () -> new Thread(() -> removeItemsFromLabel(itemsIds, label)).start(),
                null, 0);
    }

    void removeItemsFromLabel(Vector<Long> itemsIds, Label label) {
        Labels labels = Controller.getInstance().getLabels();
        Table membership = labels.getLabelsMemberShipTable();
        Table metadata = refreshablePlugin.getMetadataTable();
        try {
            membership.open();
            for (String guid : MediaMetadataUtils.getGuidsFromLuids(itemsIds, metadata)) {
                // A local id with no guid in the metadata table comes back as null and is skipped.
                if (guid == null) {
                    continue;
                }
                // The filter matches both the label id and the guid, so the item's rows for its
                // other labels stay.
                QueryFilter filter = membership.createQueryFilter();
                filter.addValueFilter(membership.getColIndexOrThrow("label_id"), true, 0, label.getId());
                filter.addValueFilter(membership.getColIndexOrThrow("item_guid"), true, 0, guid);
                membership.deleteMatching(filter);
            }
            // Reached only when no IOException was thrown, after every guid was handled.
            labels.changeLabelDirtyField(label.getId(), true);
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot remove items from label " + label.getId(), e);
        }
    }
}
