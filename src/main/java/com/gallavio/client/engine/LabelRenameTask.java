/*
 * Renames a label on the server and then on the device: the inherited run posts a "label" "rename"
 * request holding the data built here, and only an answer without "error" reaches onSuccess, which
 * renames the local label and announces the change on the bus.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.LabelsBusMessage;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

/**
 * Gives a label the name it now holds, on the server and then locally.
 */
public class LabelRenameTask extends LabelSapiTask {

    private final Label label;
    private final Labels labels;

    public LabelRenameTask(Label label, RefreshablePlugin refreshablePlugin, Controller controller) {
        this.label = label;
        this.labels = controller.getLabels();
    }

    @Override
    protected String getAction() {
        return "rename";
    }

    @Override
    protected JSONObject createData() throws Exception {
        JSONObject data = new JSONObject();
        // The server knows the label by its guid, and the label's current name is sent as the new
        // one.
        data.put("labelid", label.getGuid());
        data.put("name", label.getName());
        return data;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        // The local name changes only after the server accepted, so a refused or failed call
        // leaves it as it was.
        labels.renameLabel(label.getId(), label.getName());
        BusService.sendMessage(new LabelsBusMessage(label.getId(), BusMessage.Action.UPDATED));
    }
}
