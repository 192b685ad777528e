package com.gallavio.client.engine;

import com.gallavio.concurrent.Task;

/**
 * Base of the network tasks: the callbacks do nothing and the task is not rescheduled unless a
 * subclass says otherwise.
 */
public abstract class BasicTask implements Task {

    public void onTaskScheduled() {
    }

    public void onTaskStarted() {
    }

    public void onTaskRestarted() {
    }

    public void onTaskCompleted() {
    }

    public long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t) {
        return -1L;
    }

    /**
     * How the task is to be retried: after a time, or once the bandwidth conditions let it run.
     */
    public RescheduleStrategyProvider.Strategy getNextRescheduleStrategy() {
        return RescheduleStrategyProvider.Strategy.TIME_RESCHEDULE_STRATEGY;
    }

    /**
     * Whether the task would run under the current conditions.
     */
    public boolean isTaskGoingToExecute() {
        return true;
    }
}
