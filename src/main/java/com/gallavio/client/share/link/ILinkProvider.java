package com.gallavio.client.share.link;

import com.gallavio.functional.Optional;

import io.reactivex.Single;

/**
 * Gives the link (an address) to share when subscribed; empty when there is none.
 */
public interface ILinkProvider {
    Single<Optional<String>> getLink();
}
