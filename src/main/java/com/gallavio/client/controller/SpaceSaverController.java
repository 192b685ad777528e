package com.gallavio.client.controller;

/**
 * Frees device space by removing local copies of items already in the cloud, and reacts to the
 * system's low and ok storage signals.
 */
public interface SpaceSaverController {

    SpaceSaverInfo computeSpaceSaverInfo();

    void handleLowSpaceSignal();

    void handleOkSpaceSignal();
}
