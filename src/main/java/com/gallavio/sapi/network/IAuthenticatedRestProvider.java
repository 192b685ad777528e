/*
 * Creates Retrofit implementations of a service interface that send their calls through the
 * authenticated client.
 */
package com.gallavio.sapi.network;

public interface IAuthenticatedRestProvider {

    <T> T createAuthenticatedRestService(Class<T> zClass);
}
