/*
 * Merges labels on the server and repeats the merge locally. createData builds the request from
 * the guids of the listed labels other than the target, plus the target's guid under "into".
 * onSuccess moves each merged label's items into the target, deletes that label and announces the
 * deletion on the bus, then announces the target as updated. The target may appear in the list; it
 * is skipped in both places. The action name is "merge".
 */
package com.gallavio.client.controller;

import com.gallavio.client.engine.LabelSapiTask;

import com.gallavio.client.source.Labels;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

import java.util.List;

/**
 * Merges labels into one on the server: the items of the merged labels join the target, which
 * stays, and the others go; locally the same follows.
 */
public class LabelMergeTask extends LabelSapiTask {

    private final List<Long> labelsToMerge;
    private final long mergedIntoId;
    private final Labels labels = Controller.getInstance().getLabels();

    public LabelMergeTask(List<Long> labelsToMerge, long mergedIntoId) {
        this.labelsToMerge = labelsToMerge;
        this.mergedIntoId = mergedIntoId;
    }

    @Override
    protected String getAction() {
        return "merge";
    }

    @Override
    protected JSONObject createData() throws Exception {
        JSONArray guids = new JSONArray();
        for (Long labelId : labelsToMerge) {
            // Skipping the target keeps it from being merged into itself; for example, the list
            // [3, 5, 7] with target 5 sends the guids of 3 and 7.
            if (labelId != mergedIntoId) {
                guids.put(MediaMetadataUtils.getGuidFromLuid(labelId, labels.getTable()));
            }
        }
        JSONObject data = new JSONObject();
        data.put("labelids", guids);
        data.put("into", MediaMetadataUtils.getGuidFromLuid(mergedIntoId, labels.getTable()));
        return data;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        for (Long labelId : labelsToMerge) {
            if (labelId != mergedIntoId) {
                // Items are moved before the label is deleted, so the deleted label no longer
                // holds them.
                labels.moveItems(labelId, mergedIntoId);
                labels.deleteLabel(labelId);
                BusService.sendMessage(new LabelsBusMessage(labelId, BusMessage.Action.DELETED));
            }
        }
        // Sent last, after every merged label's items have moved and the labels are gone.
        BusService.sendMessage(new LabelsBusMessage(mergedIntoId, BusMessage.Action.UPDATED));
    }
}
