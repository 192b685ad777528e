/*
 * Stand-in for the phone's service manager (host part): the services the app starts
 * (startService, startForegroundService) are created once and handed each start command, as
 * Android would; Robolectric only records them. Used by the runner and the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

public final class ServiceHost {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    private ServiceHost() {
    }

    /** Runs the services started since the last call; true when there was one. */
    @SuppressWarnings("unchecked")
    public static boolean runStarted(Application application) {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            controller.get().onStartCommand(intent, 0, ++startId);
            ran = true;
        }
        return ran;
    }
}
