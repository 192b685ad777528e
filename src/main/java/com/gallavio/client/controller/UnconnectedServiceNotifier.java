package com.gallavio.client.controller;

import com.gallavio.client.services.Service;
import com.gallavio.client.services.ServicesUtils;
import com.gallavio.util.Log;

/**
 * Controlls if the notification for unconnected service
 * is enabled or not.
 *
 */
public class UnconnectedServiceNotifier extends NotificationTrigger {

    private static final String TAG_LOG = "UnconnectedServiceNotifier";

    public UnconnectedServiceNotifier(Controller controller) {
        // The default callback shows the My Connections notification. The second constructor
        // allows a different callback.
        this(controller, new NotificationTrigger.NotificationTriggerCallback(() -> {
            Log.info(TAG_LOG, () -> "Showing unconnected service notification");
            controller.getNotificationController().showNotificationMyConnections();
        }, true));
    }

    public UnconnectedServiceNotifier(Controller controller,
            NotificationTrigger.NotificationTriggerCallback callback) {
        super(controller, callback);
    }

    @Override
    public void trigger() {
        triggerCallback();
    }

    @Override
    public boolean isEnabled() {
        // Enabled only when the checkbox is on, at least one cloud service exists, and at least
        // one of them is neither importing nor updating.
        return controller.getConfiguration().isMyConnectionsCheckBoxEnabled() && 
                (isAtLeastOneServiceNotConnected() && areServicesSupported());
    }

    private boolean areServicesSupported() {
        // An empty service list disables the notifier. isAtLeastOneServiceNotConnected already
        // returns false in that case.
        return (ServicesUtils.getCloudServices(this.controller).size() != 0);
    }

    /**
     * Returns true if there is at least one  service not already activated
     * for importing
     * @return true if at least one service is neither importing nor updating
     */
    private boolean isAtLeastOneServiceNotConnected() {
        for (Service service: ServicesUtils.getCloudServices(this.controller)) {
            if (!isServiceActivated(service)) {
                return true;
            }
        }
        return false;
    }

    private boolean isServiceActivated(Service service) {
        // Only "importing" and "updating" count as connected. A null service counts as not
        // connected.
        return service != null &&
                ("importing".equals(service.getImportStatus()) ||
                        "updating".equals(service.getImportStatus()));


    }
}
