package com.gallavio.client.engine;

import com.gallavio.concurrent.TaskExecutor;

/**
 * The executor of the application's network tasks (label actions, profile picture upload, pic of
 * the day import, ...).
 */
public class NetworkTaskExecutor extends TaskExecutor {

    public NetworkTaskExecutor(int maxThreadCount) {
        super(maxThreadCount);
    }
}
