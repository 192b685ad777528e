package com.gallavio.contacts.syncml.spds;

import com.gallavio.contacts.sync.SyncAnchor;

/**
 * SyncML anchors: last is the time of the last completed sync (0 before the first one), next the
 * time of the sync in progress.
 */
public class SyncMLAnchor implements SyncAnchor {

    private long last;
    private long next;

    public SyncMLAnchor(long last, long next) {
        this.last = last;
        this.next = next;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public long getNext() {
        return next;
    }

    public void setNext(long next) {
        this.next = next;
    }

    @Override
    public void reset() {
        last = 0;
        next = 0;
    }
}
