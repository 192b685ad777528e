package com.gallavio.client.controller;

import com.gallavio.client.account.SubscriptionHandler;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.configuration.SystemInformationHandler;
import com.gallavio.client.configuration.SystemInformationModel;
import com.gallavio.client.upgrade.INewFeaturesHandler;
import com.gallavio.client.upgrade.NewFeaturesHandler;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapi.exceptions.NotSupportedCallException;
import com.gallavio.subscription.model.Plan;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * ServerCapsHandler is a class that performs a check of the server
 * capabilities and manage the effects
 *
 */
public class ServerCapsHandler {
    private static final String TAG_LOG = "ServerCapsHandler";

    // Stored values - Key section
    public static final String STORE_KEY_SERVER_CAPS_UPDATED  = "STORE_KEY_SERVER_CAPS_UPDATED";

    private Configuration configuration  = null;
    private SubscriptionHandler subscriptionHandler  = null;

    public ServerCapsHandler(Configuration configuration, SubscriptionHandler subscriptionHandler) {
        this.configuration = configuration;
        this.subscriptionHandler = subscriptionHandler;
        
    }

    /**
     * Checks the server capabilities and updates the local data and behavior.
     *
     * If send is true the check is done in a separate thread, otherwise in the current thread.
     */
    public void startServerCapsCheck(boolean checkCredentialsPending, boolean send) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, () -> "startServerCapsCheck");
        }

        // With send true the check runs on a new thread and this method returns at once. Otherwise
        // the caller blocks until the system information and both subscription calls have
        // finished.
        if (send) {
            Runnable r = new Runnable() {
                public void run() {
                    retrieveServerCapabilities(checkCredentialsPending);
                }
            };
            Thread t = new Thread(r);
            t.start();
        } else {
            retrieveServerCapabilities(checkCredentialsPending);
        }
    }

    /**
     * Runs the actions needed if the user subscriptions are enabled for this user. The class
     * check if there are subscription available and mark the controller accordingly
     */
    private void checkAvailableSubscriptions(boolean checkCredentialsPending){
        // When pending credentials must be honoured and a check is pending, the lookup is skipped.
        // The stored subscriptions flag keeps its previous value.
        if(checkCredentialsPending && configuration.isCredentialsCheckPending()) {
            // We can't check server caps now (the credentials are not ready)
            if(Log.isLoggable(2)) {
                Log.debug(TAG_LOG, () -> "Credentials are not ready to check server caps");
            }
            return;
        }

        checkAvailableSubscriptions();
    }

    private void checkAvailableSubscriptions(){
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, () -> "checkAvailableSubscriptions");
        }
        try {
            List<Plan> available = subscriptionHandler.getAvailableSubscriptionPlans(false);
            // A null or empty plan list counts as subscriptions disabled.
            boolean subscriptionsEnabled = available != null && available.size() > 0;
            setSubscriptionsEnabled(subscriptionsEnabled);
        } catch (NotSupportedCallException e) {
            if(Log.isLoggable(2)) {
                Log.debug(TAG_LOG, () -> "Subscriptions are not supported by the server");
            }
            setSubscriptionsEnabled(false);
        } catch (Exception e1) {
            if (Log.isLoggable(0)) {
                Log.error(TAG_LOG, () -> "Cannot check subscriptions", e1);
            }
        }
    }

    /**
     * Perform a check to retrieve server capabilities and update the configuration values
     * The method can be overridden from subclasses to simplify unit testing.
     */
    protected void retrieveServerCapabilities(boolean checkCredentialsPending) {
        Log.trace(TAG_LOG, () -> "retrieveServerCapabilities");

        try {
            SystemInformationHandler handler = getSystemInformationHandler();
            // The current model is read before the new JSON is stored, so it still describes the
            // previous server state. Moving this after setSystemInformationJson would make both
            // models equal, and no new features would be found.
            SystemInformationModel current = Controller.getInstance().getConfiguration().getSystemInformationModel();
            try {
                JSONObject object = handler.getSystemInformationFromServer();
                Controller.getInstance().getConfiguration().setSystemInformationJson(object.toString());
                List<ServerCaps.Feature> features = extractNewFeatures(current, Controller.getInstance().getConfiguration().getSystemInformationModel());
                INewFeaturesHandler newFeaturesHandler = createNewFeaturesHandler();
                newFeaturesHandler.handleNewFeatures(features);
                // a value here means true, though the only important thing
                // is that the object in the store is updated
                Controller.getInstance().getStore().put(STORE_KEY_SERVER_CAPS_UPDATED, true);
            } catch (Exception e) {
                // Failures while updating from the server are logged and the update is skipped
                if (Log.isLoggable(0)) {
                    Log.error(TAG_LOG, () -> "Cannot update server capabilities", e);
                }
            }
        } catch (Exception e1) {
            if (Log.isLoggable(0)) {
                Log.error(TAG_LOG, () -> "Cannot get system informations", e1);
            }
        }
        
        // The subscription checks run whether or not the system information update succeeded.
        checkAvailableSubscriptions(checkCredentialsPending);

        //We check if it's needed to retrieve the Premium Account
        try {
            checkSubscritpion();
        } catch (Exception e1) {
            Log.error(TAG_LOG, () -> "Cannot get the Premium Subscription", e1);
        }

    }
    
    /**
     * Retrieve from the server the Premium Subscription information
     * @throws Exception
     */
    private void checkSubscritpion() throws Exception{
        subscriptionHandler.setSubscriptionInfo();
    }

    /**
     * Extract from the new system information model the features that have
     * been just enabled. Those features won't appear in the old model.
     * 
     * @param old
     *            The old model
     * @param updated
     *            The updated model
     * @return A List containing the new features.
     */
    private List<ServerCaps.Feature> extractNewFeatures(
            SystemInformationModel old,
            SystemInformationModel updated) {
        
        List<ServerCaps.Feature> result = new ArrayList<ServerCaps.Feature>();
        ServerCaps oldServerCaps = ServerCaps.from(old);
        ServerCaps updatedServerCaps = ServerCaps.from(updated);
        // A feature is reported only if it was unsupported before and is supported now, so
        // features already enabled are never reported again. A feature whose check throws is
        // skipped.
        for(ServerCaps.Feature feature : ServerCaps.Feature.values()) {
            try {
                if(!oldServerCaps.isSupported(feature) && updatedServerCaps.isSupported(feature)) {
                    result.add(feature);
                }    
            } catch (Exception e) {
                // Unknown feature
            }
            
        }
        
        return result;
    }

    /**
     * Get an instance of a Sapi handler (used to simplify unit testing).
     *
     * Subclasses should override this method to mock the sapi handler
     */
    protected SystemInformationHandler getSystemInformationHandler() {
        return new SystemInformationHandler(configuration);
    }

    /**
     * The flag is saved immediately, so it persists even if later steps fail.
     */
    private void setSubscriptionsEnabled(boolean enabled) {
        configuration.setSubscriptionsEnabled(enabled);
        configuration.save();
    }

    protected INewFeaturesHandler createNewFeaturesHandler() {
        return NewFeaturesHandler.getNewInstance();
    }
}
