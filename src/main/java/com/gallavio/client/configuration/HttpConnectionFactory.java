/*
 * Supplies HTTP connection adapters with no state of its own, passing each of its three creation
 * methods to the matching PlatformFactory method for SAPI, SyncML and ordinary connections.
 */
package com.gallavio.client.configuration;

import com.gallavio.http.HttpConnectionAdapter;
import com.gallavio.http.HttpConnectionFactoryI;
import com.gallavio.platform.PlatformFactory;

public class HttpConnectionFactory implements HttpConnectionFactoryI {

    @Override
    public HttpConnectionAdapter createHttpConnectionForSapi() {
        return PlatformFactory.createHttpConnectionAdapterForSapi();
    }

    @Override
    public HttpConnectionAdapter createHttpConnectionForSyncML() {
        return PlatformFactory.createHttpConnectionAdapterForSyncML();
    }

    @Override
    public HttpConnectionAdapter createNormalHttpConnection() {
        return PlatformFactory.createNormalHttpConnectionAdapter();
    }
}
