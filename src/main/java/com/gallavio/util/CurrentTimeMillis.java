package com.gallavio.util;

/**
 * The current time, as an object that can be handed to the classes that read it.
 */
public class CurrentTimeMillis {

    private static final CurrentTimeMillis instance = new CurrentTimeMillis();

    public static CurrentTimeMillis getInstance() {
        return instance;
    }

    public long get() {
        return System.currentTimeMillis();
    }
}
