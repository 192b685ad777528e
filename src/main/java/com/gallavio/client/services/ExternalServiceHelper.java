package com.gallavio.client.services;

/**
 * States of an external service as the my connections screen shows them.
 */
public class ExternalServiceHelper {

    private ExternalServiceHelper() {
    }

    /**
     * A service that is not available and imports nothing has nothing to open: its row is dimmed.
     * One that is not available but still imports stays open, to be viewed or disconnected.
     */
    public static boolean isDisabled(ExternalService service) {
        return !service.isAvailable()
                && (service.getImportedSources() == null || service.getImportedSources().isEmpty());
    }
}
