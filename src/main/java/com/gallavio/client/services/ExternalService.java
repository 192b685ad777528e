package com.gallavio.client.services;

import java.util.Vector;

/**
 * An external service (facebook, dropbox...) as the my connections screen lists it. {@link Service}
 * is the description the app keeps of each.
 */
public interface ExternalService {

    String getName();

    String getDisplayName();

    boolean isAvailable();

    boolean getIsAuthorized();

    Vector<String> getImportedSources();
}
