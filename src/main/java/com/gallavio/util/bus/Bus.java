package com.gallavio.util.bus;

import com.gallavio.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Delivers each message to the handlers registered for its class. A handler that runs on a
 * separate thread gets it on the bus background thread (one thread, in sending order), the
 * others on the sender's thread.
 */
public class Bus {

    private static final String TAG_LOG = "Bus";

    private static final Bus instance = new Bus();

    private final Map<Class<?>, List<BusMessageHandler>> handlers = new ConcurrentHashMap<>();
    private final ExecutorService separateThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Bus");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean verbose = false;

    public static Bus getInstance() {
        return instance;
    }

    public void registerMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        List<BusMessageHandler> list = handlers.computeIfAbsent(messageClass, c -> new CopyOnWriteArrayList<>());
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public void unregisterMessageHandler(Class<?> messageClass, BusMessageHandler handler) {
        List<BusMessageHandler> list = handlers.get(messageClass);
        if (list != null) {
            list.remove(handler);
        }
    }

    /**
     * A null message is not sent.
     */
    public void sendMessage(BusMessage message) {
        if (message == null) {
            return;
        }
        List<BusMessageHandler> list = handlers.get(message.getClass());
        if (verbose) {
            Log.info(TAG_LOG, () -> "Sending " + message.getClass().getName() + " to "
                    + (list == null ? 0 : list.size()) + " handlers");
        }
        if (list == null) {
            return;
        }
        for (BusMessageHandler handler : list) {
            if (handler.runOnSeparateThread()) {
                separateThread.execute(() -> deliver(handler, message));
            } else {
                deliver(handler, message);
            }
        }
    }

    /**
     * Logs the handlers registered for each message class.
     */
    public void logBusStatus() {
        Log.info(TAG_LOG, "Bus status");
        for (Map.Entry<Class<?>, List<BusMessageHandler>> entry : handlers.entrySet()) {
            Log.info(TAG_LOG, entry.getKey().getName() + ": " + entry.getValue());
        }
    }

    /**
     * Turns logging of every sent message on or off and returns the new state.
     */
    public boolean toggleVerboseMode() {
        verbose = !verbose;
        return verbose;
    }

    private void deliver(BusMessageHandler handler, BusMessage message) {
        if (verbose) {
            Log.info(TAG_LOG, () -> "Delivering " + message.getClass().getName() + " to " + handler);
        }
        try {
            handler.receiveMessage(message);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Handler " + handler + " failed on " + message.getClass().getName(), e);
        }
    }
}
