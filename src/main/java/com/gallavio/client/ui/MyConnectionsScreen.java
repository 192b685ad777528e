package com.gallavio.client.ui;

import com.gallavio.client.services.ExternalService;

import java.util.Vector;

/**
 * The screen listing the external services the user can connect.
 */
public interface MyConnectionsScreen extends Screen {

    void showServices(Vector<ExternalService> services);
}
