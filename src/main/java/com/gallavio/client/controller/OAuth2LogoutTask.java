package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

/**
 * Ends on the server ("logout") the session of the OAuth2 tokens kept in the configuration, on a
 * thread of its own, and tells the listener given to initComponents how it went. The tokens
 * themselves are left to the listener.
 */
public class OAuth2LogoutTask {

    private static final String TAG_LOG = OAuth2LogoutTask.class.getSimpleName();

    private final Controller controller;
    private TaskListener listener;

    public OAuth2LogoutTask(Controller controller) {
        this.controller = controller;
    }

    public void initComponents(TaskListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::run).start();
    }

    private void run() {
        listener.onTaskStarted();
        try {
            Configuration configuration = controller.getConfiguration();
            JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                    .query("logout", "logout", null, null, null, "POST");
            if (SapiResultError.hasError(answer)) {
                throw SapiResultError.fromJSON(answer).toSapiException();
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "OAuth2 logout failed", e);
            listener.onTaskFailed();
            return;
        }
        listener.onTaskCompleted(null);
    }
}
