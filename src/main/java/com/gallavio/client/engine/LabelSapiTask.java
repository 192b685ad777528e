package com.gallavio.client.engine;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

import java.io.IOException;

/**
 * A label change sent to the server ("label" calls): run posts the request built by the subclass,
 * and the subclass applies the answer locally. A network error reschedules the task by the
 * default strategy.
 */
public abstract class LabelSapiTask extends BasicTask {

    private static final String TAG_LOG = LabelSapiTask.class.getSimpleName();

    private final RescheduleStrategyProvider rescheduleStrategyProvider = new DefaultRescheduleStrategyProvider();
    private boolean networkError;

    /** The "label" action this task calls. */
    protected abstract String getAction();

    /** The "data" object of the request. */
    protected abstract JSONObject createData() throws Exception;

    /** Applies the server's answer locally (its "data", possibly null). */
    protected abstract void onSuccess(JSONObject data) throws Exception;

    @Override
    public void run() {
        networkError = false;
        try {
            JSONObject request = new JSONObject();
            request.put("data", createData());
            Configuration configuration = Controller.getInstance().getConfiguration();
            JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                    .query("label", getAction(), null, null, request, "POST");
            if (answer != null && answer.has("error")) {
                Log.error(TAG_LOG, () -> getId() + " refused: " + answer.optJSONObject("error"));
                return;
            }
            onSuccess(answer != null ? answer.optJSONObject("data") : null);
        } catch (IOException e) {
            networkError = true;
            Log.error(TAG_LOG, getId() + " failed", e);
        } catch (Exception e) {
            Log.error(TAG_LOG, getId() + " failed", e);
        }
    }

    @Override
    public String getId() {
        return getClass().getSimpleName() + " " + getAction();
    }

    @Override
    public long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t) {
        return networkError ? rescheduleStrategyProvider.computeNextRescheduleTime(rescheduleCount) : -1L;
    }
}
