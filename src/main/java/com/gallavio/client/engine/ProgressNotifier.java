package com.gallavio.client.engine;

/**
 * Reports the progress of a transfer to the listeners added to it.
 */
public interface ProgressNotifier {

    void addProgressListener(ProgressListener listener);

    void removeProgressListener(ProgressListener listener);
}
