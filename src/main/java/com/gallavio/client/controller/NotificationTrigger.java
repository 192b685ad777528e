package com.gallavio.client.controller;

/**
 * A notification that can be shown to the user: subclasses tell whether it is enabled and how it
 * is triggered; the callback given at construction does the showing.
 */
public abstract class NotificationTrigger {

    protected final Controller controller;

    private final NotificationTriggerCallback callback;

    public NotificationTrigger(Controller controller, NotificationTriggerCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    /**
     * Shows the notification.
     */
    public abstract void trigger();

    /**
     * @return true when the notification is to be shown
     */
    public abstract boolean isEnabled();

    /**
     * @return true when the last native notification was shown at least a week ago (or never)
     */
    public static boolean isLastNotificationOlderThanAWeek() {
        long last = Controller.getInstance().getConfiguration().getLastNativeNotificationUserAlertTimestamp();
        return System.currentTimeMillis() - last >= java.util.concurrent.TimeUnit.DAYS.toMillis(7);
    }

    /**
     * Runs the callback's action on the caller's thread.
     */
    protected void triggerCallback() {
        callback.action.run();
    }

    /**
     * The action that shows a trigger's notification.
     */
    public static class NotificationTriggerCallback {

        private final Runnable action;

        /**
         * Every caller passes true; nothing in the tree reads it, so it is kept as given.
         */
        private final boolean flag;

        public NotificationTriggerCallback(Runnable action, boolean flag) {
            this.action = action;
            this.flag = flag;
        }
    }
}
