package com.gallavio.client.notification;

import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

/**
 * Bus message telling that an action the user started failed, with a title and details;
 * handlers registered for this class show it.
 */
public class ErrorNotification extends BusMessage {

    /**
     * Whether the notice stays until the user dismisses it.
     */
    public enum PersistenceType {
        PERMANENT
    }

    private final String title;
    private final String details;
    private final PersistenceType persistenceType;

    private ErrorNotification(String title, String details, PersistenceType persistenceType) {
        this.title = title;
        this.details = details;
        this.persistenceType = persistenceType;
    }

    public static ErrorNotification newInstance(String title, String details, PersistenceType persistenceType) {
        return new ErrorNotification(title, details, persistenceType);
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public void send() {
        BusService.sendMessage(this);
    }
}
