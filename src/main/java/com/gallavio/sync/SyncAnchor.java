package com.gallavio.sync;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The server time stamp the next incremental sync starts from; empty until a first sync ends.
 */
public class SyncAnchor {

    private static final long EMPTY = -1;

    private long last = EMPTY;

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public boolean isEmpty() {
        return last == EMPTY;
    }

    public void reset() {
        last = EMPTY;
    }

    public void serialize(DataOutputStream out) throws IOException {
        out.writeLong(last);
    }

    public void deserialize(DataInputStream in) throws IOException {
        last = in.readLong();
    }
}
