package com.gallavio.contacts.work;

/**
 * Interface to handle scheduled tasks for contacts sync.
 */
public interface ContactsSyncSchedulerI {

    /**
     * Returns false when nothing was scheduled. The flag also requests an immediate single sync.
     */
    boolean trySchedule(boolean schedule);

    void disable();

    void scheduleReset(int direction);

}
