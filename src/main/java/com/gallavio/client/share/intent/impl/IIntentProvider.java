package com.gallavio.client.share.intent.impl;

import com.gallavio.client.share.intent.ShareIntent;
import com.gallavio.functional.Optional;

import io.reactivex.Single;

/**
 * Builds the intent of a share when subscribed; empty when there is nothing to share.
 */
public interface IIntentProvider {
    Single<Optional<ShareIntent>> getIntent();
}
