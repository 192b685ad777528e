package com.gallavio.client.engine;

import com.gallavio.client.controller.BandwidthSaverController;

/**
 * Tells when a failed task is to be retried and whether it can run under a network transfer
 * policy.
 */
public interface RescheduleStrategyProvider {

    enum Strategy {
        /** Retry at the time given by computeNextRescheduleTime. */
        TIME_RESCHEDULE_STRATEGY,
        /** Retry once the bandwidth conditions let the task run. */
        BANDWIDTH_RESCHEDULE_STRATEGY
    }

    /**
     * @param rescheduleCount the number of times the task was already rescheduled
     * @return the time (milliseconds since the epoch) of the next attempt, or -1 if the task is
     *         not to be retried any more
     */
    long computeNextRescheduleTime(int rescheduleCount);

    /**
     * Whether an item of the given size is transferred under the given policy.
     */
    boolean isTaskGoingToExecute(Long itemSize, BandwidthSaverController.NetworkTransferPolicy networkTransferPolicy);
}
