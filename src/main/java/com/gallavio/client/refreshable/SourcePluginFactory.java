package com.gallavio.client.refreshable;

import com.gallavio.client.source.SourcePlugin;

/**
 * Makes the platform's source plugin for a source id.
 */
public interface SourcePluginFactory {

    /**
     * @return the plugin for the id, or null when the platform has none
     */
    SourcePlugin createSourcePlugin(int sourceId);
}
