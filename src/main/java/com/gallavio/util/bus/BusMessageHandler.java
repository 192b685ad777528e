package com.gallavio.util.bus;

/**
 * Receives the bus messages of the classes it is registered for.
 */
public interface BusMessageHandler {

    /**
     * true: messages are delivered on the bus background thread; false: on the thread that
     * sends them.
     */
    boolean runOnSeparateThread();

    void receiveMessage(BusMessage message);
}
