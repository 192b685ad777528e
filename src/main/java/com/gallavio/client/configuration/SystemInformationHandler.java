/*
 * Fetches the server's system information with one GET on system/information, signed with the
 * configuration's credentials provider, and returns the JSON answer unless it carries a server
 * error.
 */
package com.gallavio.client.configuration;

import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.SapiHandler;

import java.io.IOException;

/**
 * Reads the server's system information (SAPI version, features, settings), the JSON that
 * SystemInformationModel reads.
 */
public class SystemInformationHandler {

    private final Configuration configuration;

    public SystemInformationHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    public JSONObject getSystemInformationFromServer() throws SapiException, IOException, JSONException {
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("system/information", "get", null, null, null, "GET");
        // The server reports failures inside the answer object rather than by throwing, so the
        // error is turned into a SapiException here and a returned object never passes
        // SapiResultError.hasError.
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        return answer;
    }
}
