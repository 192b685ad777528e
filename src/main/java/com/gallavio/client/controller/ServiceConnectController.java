/*
 * Opens the service authenticator screen for one external service on behalf of a host screen.
 * connect passes the service name and request code 1234 to showScreenForResult, and onDestroy
 * drops the host screen reference.
 */
package com.gallavio.client.controller;

import com.gallavio.client.services.Service;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Manage the connection to an external service.
 */
public class ServiceConnectController {

    private static final String TAG_LOG = "ServiceConnectController";

    private Service service;
    private Screen screen;
    private final Controller controller;

    public static final int SERVICE_AUTH_REQUEST_CODE = 1234;

    public ServiceConnectController(Screen screen, Service service, Controller controller) {
        this.screen = screen;
        this.service = service;
        this.controller = controller;
    }

    /**
     * After this call, getScreen returns null, and a later connect would pass null as the result
     * target.
     */
    public void onDestroy() {
        screen = null;
    }

    public Screen getScreen() {
        return screen;
    }

    public void connect() {
        // Show the service authenticator screen
        try {
            Map<String, Object> inParams = new HashMap<String, Object>();
            inParams.put("SERVICE_NAME_PARAM", service.getServiceName());
            // Failures to show the authenticator are only logged, so connect never throws to its
            // caller.
            controller.getDisplayManager().showScreenForResult(Controller.ScreenID.SERVICE_AUTHENTICATOR_SCREEN_ID, inParams, SERVICE_AUTH_REQUEST_CODE, screen);
        } catch (Exception e) {
            Log.error(TAG_LOG, "Failed to show service authenticator screen", e);
        }
    }

}
