package com.gallavio.concurrent;

/**
 * A task that can continue the work of an interrupted run. When the executor runs it again after
 * a reschedule it calls {@link #resume()} instead of {@link #run()}.
 */
public interface ResumableTask extends Task {

    void resume();
}
