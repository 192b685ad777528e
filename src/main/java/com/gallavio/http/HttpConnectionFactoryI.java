package com.gallavio.http;

/**
 * An interface used to create the various types of connections
 *
 */
public interface HttpConnectionFactoryI {

    /**
     * Must not return null, because ConnectionManager calls open on the result directly.
     */
    public HttpConnectionAdapter createHttpConnectionForSapi();

    public HttpConnectionAdapter createHttpConnectionForSyncML();

    public HttpConnectionAdapter createNormalHttpConnection();
}
