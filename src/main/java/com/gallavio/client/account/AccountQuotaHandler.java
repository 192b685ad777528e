package com.gallavio.client.account;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiResultError;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;

import java.io.IOException;

/**
 * Reads the account quota. The quota last known is the one kept in the configuration.
 */
public class AccountQuotaHandler {

    private final Configuration configuration;

    public AccountQuotaHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The quota kept in the configuration, with no call to the server.
     */
    public AccountQuota getAccountQuotaWithoutConnection() {
        return new AccountQuota(configuration.getOldSpaceQuota(), configuration.getOldSpaceUsed(),
                configuration.getOldSpaceSoftDeleted(), configuration.isOldSpaceIsUnlimited());
    }

    /**
     * Asks the server for the account quota ("user/quota", action "get") and keeps it in the
     * configuration.
     */
    public AccountQuota getAndUpdateAccountQuota() throws SapiException, IOException, JSONException {
        JSONObject answer = new SapiHandler(configuration, configuration.getCredentialsProvider())
                .query("user/quota", "get", null, null, null, "GET");
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
        JSONObject data = answer.getJSONObject(JsonConstants.JSON_OBJECT_DATA);
        AccountQuota quota = new AccountQuota(data.optLong("quota", 0), data.optLong("used", 0),
                data.optLong("softdeleted", 0), data.optBoolean("unlimited", false));
        configuration.setOldSpace(quota.getQuota(), quota.getUsed(), quota.getSoftdeleted(), quota.isUnlimited());
        configuration.save();
        return quota;
    }

    /**
     * Forgets the quota of the account signed in before: nothing used, no quota, until the server
     * is asked again.
     */
    public void resetAccountQuota() {
        configuration.setOldSpace(0, 0, 0, false);
        configuration.save();
    }
}
