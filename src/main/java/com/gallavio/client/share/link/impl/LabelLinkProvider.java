/*
 * Asks the server, through the given media set manager, for a link to the media set of one label.
 * The call runs on the io scheduler once the Single is subscribed, and only after the network is
 * found connected.
 */
package com.gallavio.client.share.link.impl;

import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.client.share.common.NoNetworkException;
import com.gallavio.client.share.link.ILinkProvider;
import com.gallavio.client.source.Label;
import com.gallavio.functional.Optional;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.IMediaSetSapiManager;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The link of the media set of a label's items; no network fails it with a NoNetworkException.
 */
public class LabelLinkProvider implements ILinkProvider {

    private final Label label;
    private final IMediaSetSapiManager sapiManager;

    public static LabelLinkProvider with(Label label, IMediaSetSapiManager sapiManager) {
        return new LabelLinkProvider(label, sapiManager);
    }

    protected LabelLinkProvider(Label label, IMediaSetSapiManager sapiManager) {
        this.label = label;
        this.sapiManager = sapiManager;
    }

    @Override
    public Single<Optional<String>> getLink() {
        return Single.fromCallable(this::createLink).subscribeOn(Schedulers.io());
    }

    private Optional<String> createLink() throws Exception {
        // The network is checked before the server call, so when offline the Single fails with
        // NoNetworkException and nothing is sent.
        if (!PlatformFactory.createNetworkStatus().isConnected()) {
            throw new NoNetworkException();
        }
        MediaSetLandingPageResponse response = sapiManager.saveMediaSetForLabel(label);
        // A null response or one without a url gives an empty link rather than an error.
        return response == null ? Optional.empty() : Optional.ofNullable(response.getUrl());
    }
}
