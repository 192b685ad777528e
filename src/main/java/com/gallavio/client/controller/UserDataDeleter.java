/*
 * Wipes the signed-in user's local data through the Controller: sources, external services, user
 * picture, account quota, labels, store, memory cache and disk cache. resetUserData does this in
 * one fixed sequence on the caller's thread, and saves the configuration right after the picture
 * is replaced and before the quota handler is built on that same configuration.
 */
package com.gallavio.client.controller;

import com.gallavio.client.account.AccountQuotaHandler;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.source.Labels;
import com.gallavio.util.Log;

import java.util.Arrays;

public class UserDataDeleter {

    private static final String TAG_LOG = "UserDataDeleter";

    private Controller controller;
    private RefreshablePluginManager sourcePluginManager;

    public UserDataDeleter(Controller controller) {
        this.controller = controller;
        // The plugin manager is fetched once here, so resetUserData resets the sources of the
        // manager that existed when this object was built.
        sourcePluginManager = controller.getRefreshablePluginManager();
    }

    /**
     * Reset all the user data
     */
    public void resetUserData() {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "resetUserData");
        }
        //
        // Reset all the sources
        //
        sourcePluginManager.resetAllSources();

        //Reset external services
        controller.getExternalServices().reset();

        //Reset user picture
        byte[] userPicture = new byte[1];

        // The picture becomes a one-byte array filled with 1 rather than null.
        Arrays.fill(userPicture, (byte)1);
        controller.getConfiguration().setUserPicture(userPicture);
        controller.getConfiguration().save();
        new AccountQuotaHandler(controller.getConfiguration()).resetAccountQuota();

        //Reset labels
        new Labels().reset();
        // The labels sync manager comes from the Controller singleton, not from the controller
        // passed to the constructor.
        Controller.getInstance().getLabelsSyncManager().reset();

        //Reset store
        controller.getStore().reset();
        controller.getCache().evictAll();
        controller.getDiskCache().clear();
    }

}
