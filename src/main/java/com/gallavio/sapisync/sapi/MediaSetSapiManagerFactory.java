package com.gallavio.sapisync.sapi;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * Makes the media set manager for the items of one refreshable plugin, over a SAPI handler built
 * from the controller's current configuration.
 */
public class MediaSetSapiManagerFactory {

    private final RefreshablePlugin refreshablePlugin;

    private MediaSetSapiManagerFactory(RefreshablePlugin refreshablePlugin) {
        this.refreshablePlugin = refreshablePlugin;
    }

    public static MediaSetSapiManagerFactory getNewInstance(RefreshablePlugin refreshablePlugin) {
        return new MediaSetSapiManagerFactory(refreshablePlugin);
    }

    public IMediaSetSapiManager getMediaSetSapiManager() {
        Configuration configuration = Controller.getInstance().getConfiguration();
        return new MediaSetSapiManager(new SapiHandler(configuration, configuration.getCredentialsProvider()));
    }
}
