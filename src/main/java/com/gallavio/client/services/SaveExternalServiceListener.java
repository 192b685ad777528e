package com.gallavio.client.services;

/**
 * Told when the description of a service is saved, with the one it replaces.
 */
public interface SaveExternalServiceListener {

    void serviceSaved(Service oldService, Service newService);
}
