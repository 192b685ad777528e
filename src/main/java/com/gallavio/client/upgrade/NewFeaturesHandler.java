package com.gallavio.client.upgrade;

import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.util.Log;

import java.util.List;

/**
 * Reports the server features that became available, those the branding offers apart from the
 * others. Nothing else in the app waits on them: each screen asks FeaturesHelper when it is shown.
 */
public class NewFeaturesHandler implements INewFeaturesHandler {

    private static final String TAG_LOG = NewFeaturesHandler.class.getSimpleName();

    public static INewFeaturesHandler getNewInstance() {
        return new NewFeaturesHandler();
    }

    @Override
    public void handleNewFeatures(List<ServerCaps.Feature> features) {
        for (ServerCaps.Feature feature : features) {
            if (FeaturesHelper.isFeatureSupported(feature)) {
                Log.info(TAG_LOG, "New feature available: " + feature);
            } else {
                Log.debug(TAG_LOG, () -> "New server feature not offered by this app: " + feature);
            }
        }
    }
}
