package com.gallavio.client.controller;

/**
 * Schedules the server content validation of the uploaded items of a refreshable plugin.
 */
public interface ContentValidationSchedulerI {

    void scheduleDelayed(int refreshablePluginId);
}
