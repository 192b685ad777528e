/*
 * Turns a label's collaboration on or off by posting a label save request to the server and, once
 * it is accepted, writing the same flag into the local labels table.
 */
package com.gallavio.client.source;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.SapiHandler;

/**
 * Sets a label's collaboration on the server ("label" save with "collaborative"), then in the
 * labels table.
 */
public class CollaborativeLabelsManager implements ICollaborativeLabelsManager {

    public static CollaborativeLabelsManager getNewInstance() {
        return new CollaborativeLabelsManager();
    }

    @Override
    public void setLabelCollaboration(Label label, boolean collaborative) throws Exception {
        JSONObject data = new JSONObject();
        data.put("labelid", label.getGuid());
        data.put("collaborative", collaborative);
        JSONObject request = new JSONObject();
        // The request body is {"data":{"labelid":guid,"collaborative":flag}}.
        request.put("data", data);
        Configuration configuration = Controller.getInstance().getConfiguration();
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("label", "save", null, null, request, "POST");
        // A null answer or one holding an error throws before the local table is touched, so the
        // stored flag stays as it was.
        if (answer == null || answer.has("error")) {
            throw new Exception("The server refused the collaboration of label " + label.getGuid());
        }
        Controller.getInstance().getLabels().changeLabelCollaborativeField(label.getId(), collaborative);
    }
}
