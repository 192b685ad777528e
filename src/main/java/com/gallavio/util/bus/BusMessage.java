package com.gallavio.util.bus;

/**
 * Base of the messages sent through the {@link Bus}. Handlers are registered for a message class.
 */
public class BusMessage {

    /**
     * What happened to the object a message is about.
     */
    public enum Action {
        UPDATED,
        DELETED
    }
}
