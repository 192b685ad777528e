package com.gallavio.android;

import android.content.Context;

import com.gallavio.client.configuration.Configuration;

/**
 * Holds what the accounts other than the cloud one are managed with: the application context,
 * the configuration and the customization. AppInitializer creates it once and hands it out.
 */
public class ExternalAccountManager {

    private final Context appContext;
    private final Configuration configuration;
    private final AndroidCustomization customization;

    public ExternalAccountManager(Context appContext, Configuration configuration, AndroidCustomization customization) {
        this.appContext = appContext;
        this.configuration = configuration;
        this.customization = customization;
    }
}
