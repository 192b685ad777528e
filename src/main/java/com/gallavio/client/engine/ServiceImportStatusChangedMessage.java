package com.gallavio.client.engine;

import com.gallavio.client.services.Service;
import com.gallavio.util.bus.BusMessage;

/**
 * Sent by ServicesImportMonitor when the import state of an external service changes for one of
 * the server media types it imports.
 */
public class ServiceImportStatusChangedMessage extends BusMessage {

    private final Service service;
    private final String mediaType;

    public ServiceImportStatusChangedMessage(Service service, String mediaType) {
        this.service = service;
        this.mediaType = mediaType;
    }

    public Service getService() {
        return service;
    }

    public String getMediaType() {
        return mediaType;
    }
}
