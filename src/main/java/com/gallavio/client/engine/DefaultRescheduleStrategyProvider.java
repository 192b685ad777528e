/*
 * Computes absolute retry times from a fixed delay table, indexed by how many reschedules already
 * happened. It also decides whether an item's size passes the current network transfer policy.
 */
package com.gallavio.client.engine;

import com.gallavio.client.controller.BandwidthSaverController;

import java.util.concurrent.TimeUnit;

/**
 * Retries a task after 1, 5 and 15 minutes, then gives up.
 */
public class DefaultRescheduleStrategyProvider implements RescheduleStrategyProvider {

    private static final long[] RESCHEDULE_DELAYS = {
            TimeUnit.MINUTES.toMillis(1),
            TimeUnit.MINUTES.toMillis(5),
            TimeUnit.MINUTES.toMillis(15)
    };

    @Override
    public long computeNextRescheduleTime(int rescheduleCount) {
        // A count of 0 gives now plus 1 minute and a count of 2 gives now plus 15 minutes. A count
        // of 3 or more, or a negative count, returns -1, the same no-reschedule value BasicTask
        // uses.
        if (rescheduleCount < 0 || rescheduleCount >= RESCHEDULE_DELAYS.length) {
            return -1L;
        }
        return System.currentTimeMillis() + RESCHEDULE_DELAYS[rescheduleCount];
    }

    /**
     * An item of unknown size counts as larger than any limit.
     */
    @Override
    public boolean isTaskGoingToExecute(Long itemSize, BandwidthSaverController.NetworkTransferPolicy networkTransferPolicy) {
        long size = itemSize != null ? itemSize : Long.MAX_VALUE;
        return networkTransferPolicy.isTransferAllowed(size);
    }
}
