/*
 * Creates Retrofit service implementations, either for the configured server URL or for a server
 * URL given per call.
 */
package com.gallavio.sapi.network;

public interface IRestProvider {

    <T> T createRestService(Class<T> zClass);

    <T> T createRestService(Class<T> zClass, String serverUrl);
}
