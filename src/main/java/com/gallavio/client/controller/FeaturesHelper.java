package com.gallavio.client.controller;

import com.gallavio.util.Log;

/**
 * Whether a feature is offered: the branding enables it and the server supports it.
 */
public class FeaturesHelper {

    private static final String TAG_LOG = FeaturesHelper.class.getSimpleName();

    private final ServerCaps serverCaps;

    public FeaturesHelper(ServerCaps serverCaps) {
        this.serverCaps = serverCaps;
    }

    /**
     * The same check with the server capabilities last read.
     */
    public static boolean isFeatureSupported(ServerCaps.Feature feature) {
        return new FeaturesHelper(ServerCaps.from(Controller.getInstance())).isSupported(feature);
    }

    /**
     * False until the server's capabilities are known.
     */
    public boolean isSupported(ServerCaps.Feature feature) {
        if (!isFeatureEnabled(feature)) {
            return false;
        }
        try {
            return serverCaps.isSupported(feature);
        } catch (UnknownSapiVersionException e) {
            Log.debug(TAG_LOG, () -> "Server capabilities not known yet, " + feature + " is not supported");
            return false;
        }
    }

    /**
     * Whether the branding offers the feature, whatever the server supports.
     */
    public boolean isFeatureEnabled(ServerCaps.Feature feature) {
        return Controller.getInstance().getCustomization().isFeatureEnabled(feature);
    }
}
