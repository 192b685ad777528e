package com.gallavio.client.account;

import com.gallavio.client.configuration.Configuration;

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
     * Forgets the quota of the account signed in before: nothing used, no quota, until the server
     * is asked again.
     */
    public void resetAccountQuota() {
        configuration.setOldSpace(0, 0, 0, false);
        configuration.save();
    }
}
