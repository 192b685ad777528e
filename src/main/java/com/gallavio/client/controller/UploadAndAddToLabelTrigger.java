/*
 * start wraps the items, the label and the plugin into an AddToLabelAction and passes it, with the
 * bandwidth-saver flag, to the inherited start; commit is the step that writes to the label
 * tables. Commit opens the labels table only when the label must be created, then opens the
 * membership table. It closes each table in a finally block, so a failing insert still releases
 * it. An IOException at any point ends the commit and is only logged.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * Adds items to a label once they are all in the cloud: the device-only items are uploaded first
 * (forced when the bandwidth saver was overridden). Then a new label (id -1) is created, the
 * items join it by their server ids, and the label is marked dirty for the next labels sync.
 */
public class UploadAndAddToLabelTrigger extends UploadAndNotifyTrigger {

    private static final String TAG_LOG = UploadAndAddToLabelTrigger.class.getSimpleName();

    public UploadAndAddToLabelTrigger(Controller controller) {
        super(controller);
    }

    public void start(Vector<Long> itemIds, Label label, boolean bwsForced, RefreshablePlugin refreshablePlugin) {
        start(new AddToLabelAction(refreshablePlugin, itemIds, label), bwsForced);
    }

    private class AddToLabelAction extends ActionToPerformAfterUpload {

        private final Label label;

        AddToLabelAction(RefreshablePlugin refreshablePlugin, Vector<Long> itemsIds, Label label) {
            super(refreshablePlugin, itemsIds);
            this.label = label;
        }

        @Override
        protected void commit() {
            Labels labels = controller.getLabels();
            try {
                // A label with id -1 has no row yet, so one is created and its new id is used; any
                // other id names an existing label.
                long labelId = label.getId() == -1 ? createLabel(labels.getTable()) : label.getId();
                Table memberships = labels.getLabelsMemberShipTable();
                memberships.open();
                try {
                    for (Long itemId : itemsIds) {
                        Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable());
                        // Items with no stored row, or with no guid, are skipped silently, so the
                        // label can end up with fewer members than itemIds holds.
                        String guid = item != null ? MediaMetadataUtils.getItemGuid(item) : null;
                        if (guid == null) {
                            continue;
                        }
                        Tuple membership = memberships.createNewRow();
                        membership.setField(memberships.getColIndexOrThrow("label_id"), labelId);
                        membership.setField(memberships.getColIndexOrThrow("item_guid"), guid);
                        // Each item gets its own membership row, keyed by label id and item guid.
                        memberships.insert(membership);
                    }
                } finally {
                    memberships.close();
                }
                // The dirty flag is set after the membership table is closed, and only when every
                // insert succeeded, because an IOException jumps past this line.
                labels.changeLabelDirtyField(labelId, true);
            } catch (IOException e) {
                Log.error(TAG_LOG, "Cannot add items to label " + label.getName(), e);
            }
        }

        /**
         * Inserts the label row with the default origin and the current time as its creation time,
         * and returns the _id that the row holds after the insert.
         */
        private long createLabel(Table table) throws IOException {
            table.open();
            try {
                Tuple row = table.createNewRow();
                row.setField(table.getColIndexOrThrow("name"), label.getName());
                row.setField(table.getColIndexOrThrow("origin"), Labels.Origin.DEFAULT.toString());
                row.setField(table.getColIndexOrThrow("created"), System.currentTimeMillis());
                // The type column is written only when the label has a type; otherwise it keeps
                // whatever value the new row starts with.
                if (label.getLabelType() != null) {
                    row.setField(table.getColIndexOrThrow("type"), label.getLabelType());
                }
                table.insert(row);
                return row.getLongField(table.getColIndexOrThrow("_id"));
            } finally {
                table.close();
            }
        }
    }
}
