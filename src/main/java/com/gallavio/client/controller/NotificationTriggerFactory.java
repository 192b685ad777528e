package com.gallavio.client.controller;

import java.util.HashMap;

/**
 * The kinds of feature notification and hint the app shows.
 */
public class NotificationTriggerFactory {

    /**
     * The native notifications rotate through these in declaration order.
     */
    public enum Type {
        THIS_DEVICE, MY_CONNECTION, EXPAND_PHONE, FAMILY, ENABLE_FACE_CONSENT, BLOG
    }

    /**
     * The type named exactly by value, or null when value is null or names no type.
     */
    public static Type getTypeFromString(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Type.valueOf(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The notification triggers of the types that have one: the unprotected items of this device
     * and the unconnected services of my connections.
     */
    public static HashMap<Type, NotificationTrigger> getNotificationsProvidersMap(Controller controller) {
        HashMap<Type, NotificationTrigger> providers = new HashMap<>();
        providers.put(Type.THIS_DEVICE, new UnprotectedItemsNotifier(controller));
        providers.put(Type.MY_CONNECTION, new UnconnectedServiceNotifier(controller));
        return providers;
    }
}
