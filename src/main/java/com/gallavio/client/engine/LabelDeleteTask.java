package com.gallavio.client.engine;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;

/**
 * Deletes a label (marked deleted locally) on the server, then removes its local row; a label the
 * server never had is only removed locally.
 */
public class LabelDeleteTask extends LabelSapiTask {

    private final Label label;
    private final Labels labels;

    public LabelDeleteTask(Label label, Controller controller) {
        this.label = label;
        this.labels = controller.getLabels();
    }

    @Override
    public void run() {
        if (label.getGuid() == null || label.getGuid().isEmpty()) {
            labels.deleteLabel(label.getId());
        } else {
            super.run();
        }
    }

    @Override
    protected String getAction() {
        return "delete";
    }

    @Override
    protected JSONObject createData() throws Exception {
        JSONObject data = new JSONObject();
        data.put("labelids", new JSONArray().put(label.getGuid()));
        return data;
    }

    @Override
    protected void onSuccess(JSONObject data) {
        labels.deleteLabel(label.getId());
    }
}
