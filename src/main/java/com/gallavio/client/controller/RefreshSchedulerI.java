package com.gallavio.client.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules refreshes after delays. Every delay on these methods, including the periodic list, is
 * named in seconds.
 */
public interface RefreshSchedulerI {

    /**
     * Schedule a refresh.
     *
     * @param immediately true if the refresh should be done immediately.
     * @param delaySec    the number of seconds before performing the refresh.
     */
    void schedule(boolean immediately, Integer delaySec);

    /**
     * Schedule refreshes using the given delays.
     *
     * @param immediately true if the refresh should be done immediately.
     * @param delaysSec    delays that should be used before performing
     *                    refreshes.
     */
    void schedule(boolean immediately, List<Integer> delaysSec);

    void schedulePeriodic(ArrayList<Integer> delaysSec);

}
