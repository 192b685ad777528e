package com.gallavio.client.watchfolders;

/**
 * A folder bucket of the device media (the media provider's bucket id and its display name). Two
 * buckets are the same when their ids are.
 */
public class WatchFolderBucket {

    private final int id;
    private final String name;

    public WatchFolderBucket(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WatchFolderBucket)) {
            return false;
        }
        return id == ((WatchFolderBucket) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
