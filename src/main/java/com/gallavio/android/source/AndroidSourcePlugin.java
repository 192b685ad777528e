package com.gallavio.android.source;

import android.content.Context;

import com.gallavio.client.source.SourcePlugin;

/**
 * A {@link SourcePlugin} of the Android app: it reaches the device through the application
 * context.
 */
public abstract class AndroidSourcePlugin extends SourcePlugin {

    protected AndroidSourcePlugin(int id, String tag) {
        super(id, tag);
    }

    public Context getAppContext() {
        return configuration.getAppContext();
    }
}
