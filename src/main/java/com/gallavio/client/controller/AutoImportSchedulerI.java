package com.gallavio.client.controller;

/**
 * Interface that defines methods that are used for scheduling auto import,
 * and reset timestamps
 */
public interface AutoImportSchedulerI {

    /**
     * Reset auto import timestamps
     */
    void resetTimestamps();

    /**
     * Perform schedule for the content uri trigger
     */
    void scheduleContentUriTrigger();

    /**
     * Perform schedule, that will be executed right now
     */
    void scheduleNow();

    /**
     * Perform schedule which will be executed periodically
     */
    void schedulePeriodic();

}
