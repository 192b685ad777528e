package com.gallavio.sapisync.sapi;

import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.client.source.Label;

import java.util.List;

/**
 * Saves media sets on the server: a set gets a landing page whose address can be shared.
 */
public interface IMediaSetSapiManager {

    /**
     * The set of a label's items; null when it could not be saved.
     */
    MediaSetLandingPageResponse saveMediaSetForLabel(Label label);

    /**
     * A set of cloud items, by guid; folder, when not null, is the folder they are shared from.
     * Null when it could not be saved.
     */
    MediaSetLandingPageResponse saveMediaSetForItems(List<String> itemGuids, String folder);
}
