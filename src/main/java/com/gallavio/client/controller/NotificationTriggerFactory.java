package com.gallavio.client.controller;

import com.gallavio.dal.BlogAvailabilityRepository;
import com.gallavio.features.model.Feature;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.ui.CompositionRoot;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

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
     * The notification triggers of the types: the unprotected items of this device, the
     * unconnected services of my connections, the space the space saver can free, a family and a
     * blog the user has not created yet, and the face recognition the user can still turn on.
     */
    public static HashMap<Type, NotificationTrigger> getNotificationsProvidersMap(Controller controller) {
        HashMap<Type, NotificationTrigger> providers = new HashMap<>();
        providers.put(Type.THIS_DEVICE, new UnprotectedItemsNotifier(controller));
        providers.put(Type.MY_CONNECTION, new UnconnectedServiceNotifier(controller));
        providers.put(Type.EXPAND_PHONE, trigger(controller,
                () -> controller.getCustomization().isExpandPhoneAlertEnabled()
                        && PlatformFactory.getSpaceSaver().computeSpaceSaverInfo().getSpace() > 0,
                () -> controller.getNotificationController().showNotificationSpaceSaverNormal()));
        providers.put(Type.FAMILY, trigger(controller,
                () -> !FamilyHelper.getInstance().familyExists(),
                () -> controller.getNotificationController().showNotificationCreateYourFamily()));
        providers.put(Type.ENABLE_FACE_CONSENT, trigger(controller,
                () -> controller.getCustomization().isFaceDetectionEnabled()
                        && CompositionRoot.getFaceFeatureCompat().getFaceFeature()
                        .map(feature -> feature.getStatus() == Feature.Status.ACTIVATABLE)
                        .onErrorReturnItem(false).blockingFirst(false),
                () -> controller.getNotificationController().showFaceConsentNotification()));
        providers.put(Type.BLOG, trigger(controller,
                () -> FeaturesHelper.isFeatureSupported(ServerCaps.Feature.BLOGPOST)
                        && !BlogAvailabilityRepository.getInstance().isBlogExists(),
                () -> controller.getNotificationController().showNotificationCreateBlog()));
        return providers;
    }

    /**
     * A trigger that is enabled while enabled says so, and shows its notification with show.
     */
    private static NotificationTrigger trigger(Controller controller, BooleanSupplier enabled, Runnable show) {
        return new NotificationTrigger(controller, new NotificationTrigger.NotificationTriggerCallback(show, true)) {
            @Override
            public void trigger() {
                triggerCallback();
            }

            @Override
            public boolean isEnabled() {
                return enabled.getAsBoolean();
            }
        };
    }
}
