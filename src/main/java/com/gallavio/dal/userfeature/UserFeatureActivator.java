/*
 * Activates or deactivates a feature by sending a POST through SapiHandler and then refreshing the
 * feature repository so local reads reflect the change. activate and deactivate build the same
 * deferred action, differing only in the action string, and run it on the io scheduler when
 * subscribed.
 */
package com.gallavio.dal.userfeature;

import com.gallavio.client.controller.Controller;
import com.gallavio.features.model.Feature;
import com.gallavio.sapi.exceptions.HttpErrorException;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * It allows to activate or deactivate a user feature.
 */

public class UserFeatureActivator implements IUserFeatureActivator {

    public static final String ACTION_ACTIVATE = "activate";
    public static final String ACTION_DEACTIVATE = "deactivate";
    public static final String FEATURES = "features";

    private final SapiHandler sapiHandler;
    private final IUserFeatureRepository userFeatureRepository;

    /**
     * Builds the handler from the shared Controller configuration and its credentials provider,
     * paired with a new repository instance.
     */
    public static IUserFeatureActivator getNewInstance() {
        return new UserFeatureActivator(
                new SapiHandler(
                        Controller.getInstance().getConfiguration(),
                        Controller.getInstance().getConfiguration().getCredentialsProvider()),
                UserFeatureRepository.getNewInstance());
    }

    private static final String TAG_LOG = UserFeatureActivator.class.getSimpleName();

    protected UserFeatureActivator(SapiHandler sapiHandler, IUserFeatureRepository userFeatureRepository) {
        this.sapiHandler = sapiHandler;
        this.userFeatureRepository = userFeatureRepository;
    }

    @Override
    public Completable activate(Feature feature) {
        // Without this check the path would become "features/null", so the call fails at once with
        // an error Completable and no request is sent.
        if (feature.getName() == null) {
            return Completable.error(new NullPointerException());
        }
        return Completable.fromAction(getActivateAction(feature))
                .subscribeOn(Schedulers.io());

    }

    @Override
    public Completable deactivate(Feature feature) {
        if (feature.getName() == null) {
            return Completable.error(new NullPointerException());
        }
        return Completable.fromAction(getDeactivateAction(feature))
                .subscribeOn(Schedulers.io());

    }

    private Action getActivateAction(Feature feature) {
        return getAction(feature, ACTION_ACTIVATE);
    }

    private Action getDeactivateAction(Feature feature) {
        return getAction(feature, ACTION_DEACTIVATE);
    }

    private Action getAction(Feature feature, String action) {
        // Nothing runs until the Completable is subscribed; for a feature named "x" with
        // ACTION_ACTIVATE the request targets "features/x" with action "activate".
        return () -> {
            try {
                Log.info(TAG_LOG, () -> String.format("Performing '%s' action on feature '%s'",
                        action, feature.getName()));

                sapiHandler.query(String.format("%s/%s", FEATURES, feature.getName()), action, null, null, null, "POST");
                // Refresh runs only after the query returns without an exception, so a 304 reply
                // skips it.
                userFeatureRepository.refreshLocalData();
            } catch (HttpErrorException e) {
                // HTTP 304 (Not Modified) is swallowed so the Completable completes normally; any
                // other HttpErrorException propagates as the Completable's error.
                if (e.getCode() == 304) {
                    //Not throwing 304
                } else {
                    throw e;
                }
            }
        };
    }

}
