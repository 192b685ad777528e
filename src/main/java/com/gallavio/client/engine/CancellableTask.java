package com.gallavio.client.engine;

import com.gallavio.concurrent.Task;

/**
 * A task that can be stopped while it runs (for example on logout).
 */
public interface CancellableTask extends Task {

    void cancel();
}
