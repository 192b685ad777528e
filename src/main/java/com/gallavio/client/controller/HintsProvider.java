package com.gallavio.client.controller;

import io.reactivex.Maybe;

/**
 * The Maybe completes empty when the provider has no hint to offer.
 */
public interface HintsProvider {

    /**
     * If the provider has currently a hint for the user it will be wrapped
     * in the returned object
     */
    Maybe<NotificationTriggerFactory.Type> getHint();

}
