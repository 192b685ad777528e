package com.gallavio.client.controller;

/**
 * What the space saver could free: the bytes taken by local copies of items already in the cloud.
 */
public class SpaceSaverInfo {

    private final long space;

    public SpaceSaverInfo(long space) {
        this.space = space;
    }

    public long getSpace() {
        return space;
    }
}
