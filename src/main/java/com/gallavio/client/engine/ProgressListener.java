package com.gallavio.client.engine;

import com.gallavio.util.Progress;

/**
 * An interface to be implemented by listeners interested to the progress of a
 * data transfer operation.
 */
public interface ProgressListener {

    /**
     * Called with each progress update of the transfer this listener follows.
     */
    void notifyProgress(Progress progress);
}
