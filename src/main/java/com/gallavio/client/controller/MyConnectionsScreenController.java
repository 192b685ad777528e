package com.gallavio.client.controller;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.services.ExternalService;
import com.gallavio.client.services.ExternalServices;
import com.gallavio.client.ui.MyConnectionsScreen;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the my connections screen: it shows the services kept on the device, then the ones the
 * server lists; a connected service opens its connection (to view or disconnect it), any other
 * its settings (to connect it and choose what it imports). Each screen answers with its ScreenID
 * ordinal as request code.
 */
public class MyConnectionsScreenController {

    public static final String SERVICE_NAME_PARAM = "SERVICE_NAME_PARAM";

    private final MyConnectionsScreen screen;
    private final Controller controller;
    private String selectedServiceName;

    public MyConnectionsScreenController(MyConnectionsScreen screen, Controller controller) {
        this.screen = screen;
        this.controller = controller;
        showServices();
        controller.getExternalServices().refreshAllServices(new ExternalServices.RefreshListener() {
            @Override
            public void onRefreshStarted() {
            }

            @Override
            public void onRefreshCompleted(boolean success) {
                if (success) {
                    showServices();
                }
            }
        });
    }

    private void showServices() {
        Vector<ExternalService> services = new Vector<ExternalService>(controller.getExternalServices().getAllServices());
        controller.getDisplayManager().postOnMainLooper(() -> screen.showServices(services));
    }

    public boolean isConnected(ExternalService service) {
        return service.getIsAuthorized();
    }

    public void openService(ExternalService service) {
        selectedServiceName = service.getName();
        Map<String, Object> params = new HashMap<>();
        params.put(SERVICE_NAME_PARAM, service.getName());
        Controller.ScreenID screenId = isConnected(service)
                ? Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID
                : Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID;
        controller.getDisplayManager().showScreenForResult(screenId, params, screenId.ordinal(), screen);
    }

    /**
     * The name of the service last opened.
     */
    public String getSelectedServiceName() {
        return selectedServiceName;
    }

    public String getTitle() {
        return controller.getLocalization().getLanguage("my_connections_title");
    }

    public String getHeaderTitle() {
        Localization localization = controller.getLocalization();
        return localization.getLanguage("my_connections_header_title")
                .replace("${APP_NAME}", localization.getLanguage("app_name"));
    }

    public void setNotificationsEnabled(boolean enabled) {
        Configuration configuration = controller.getConfiguration();
        configuration.setMyConnectionsCheckBoxEnabled(enabled);
        configuration.save();
    }
}
