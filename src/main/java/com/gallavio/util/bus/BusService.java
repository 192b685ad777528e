/*
 * Static shortcuts that forward registering, unregistering and sending to the single Bus instance,
 * so callers need no reference to it; each method only delegates.
 */
package com.gallavio.util.bus;

/**
 * Static access to the {@link Bus} instance.
 */
public class BusService {

    public static void registerMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        Bus.getInstance().registerMessageHandler(messageClass, handler);
    }

    public static void unregisterMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        Bus.getInstance().unregisterMessageHandler(messageClass, handler);
    }

    public static void sendMessage(BusMessage message) {
        Bus.getInstance().sendMessage(message);
    }
}
