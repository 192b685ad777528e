package com.gallavio.client.upgrade;

import com.gallavio.client.controller.ServerCaps;

import java.util.List;

/**
 * Told which server features became available since the server's capabilities were last read.
 */
public interface INewFeaturesHandler {
    void handleNewFeatures(List<ServerCaps.Feature> features);
}
