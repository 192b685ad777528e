package com.gallavio.client.notification;

import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusService;

/**
 * Bus message telling that an action the user started (a share, a cover change...) went well;
 * handlers registered for this class show it.
 */
public class SuccessNotification extends BusMessage {

    public static void sendNew() {
        BusService.sendMessage(new SuccessNotification());
    }
}
