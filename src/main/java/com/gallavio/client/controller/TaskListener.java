package com.gallavio.client.controller;

/**
 * Told when a background task starts and how it ends: completed with its result, or failed.
 */
public interface TaskListener {

    /**
     * What a completed task hands back; tasks with nothing to give pass null.
     */
    interface Result {
    }

    void onTaskStarted();

    void onTaskCompleted(Result result);

    void onTaskFailed();
}
