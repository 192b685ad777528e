package com.gallavio.client.engine;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.SSOIDListener;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

/**
 * Asks the server ("profile/ssoid") for a single sign-on id of the signed-in user, which a web page
 * of the same provider accepts in place of a login, and hands it to the listener with its
 * expiration time. Runs on the calling thread.
 */
public class GetSSOIDTask implements Runnable {

    private static final String TAG_LOG = GetSSOIDTask.class.getSimpleName();

    private final SSOIDListener listener;
    private final Configuration configuration;

    public GetSSOIDTask(SSOIDListener listener, Configuration configuration) {
        this.listener = listener;
        this.configuration = configuration;
    }

    @Override
    public void run() {
        String ssoid = null;
        try {
            JSONObject answer = createSapiHandler().query("profile/ssoid", "get", null, null, null, "GET");
            if (SapiResultError.hasError(answer)) {
                throw SapiResultError.fromJSON(answer).toSapiException();
            }
            JSONObject data = answer.getJSONObject("data");
            ssoid = data.getString("ssoid");
            listener.setTimestamp(data.optLong("expirationtime"));
            listener.setResult(SSOIDListener.RESULT_OK);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot get the SSO id", e);
            ssoid = null;
            listener.setResult(SSOIDListener.RESULT_ERROR);
        }
        listener.getSSOID(ssoid);
    }

    protected SapiHandler createSapiHandler() {
        return new SapiHandler(configuration, configuration.getCredentialsProvider());
    }
}
