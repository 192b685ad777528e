package com.gallavio.concurrent;

/**
 * A unit of work run by a {@link TaskExecutor}. The executor calls the callbacks around each run
 * and, after every run, asks the task whether and when it must run again.
 */
public interface Task {

    void run();

    /**
     * Returns a readable identifier of the task, used in logs.
     */
    String getId();

    /**
     * Called once, when the task is handed to the executor and before it is queued.
     */
    void onTaskScheduled();

    /**
     * Called before the first run.
     */
    void onTaskStarted();

    /**
     * Called before each run that follows a reschedule.
     */
    void onTaskRestarted();

    /**
     * Called once, after the last run (the one after which the task is not rescheduled).
     */
    void onTaskCompleted();

    /**
     * Gets the next time this task should be retried to handle a reschedule.
     *
     * @param rescheduleCount the number of times this task was already rescheduled.
     * @param t the Throwable thrown by the last run, or null if the run did not throw.
     * @return the next suggested execution time (in milliseconds since the epoch), or -1 if the
     *         task shouldn't be rescheduled.
     */
    long getNextSuggestedRescheduleTime(int rescheduleCount, Throwable t);
}
