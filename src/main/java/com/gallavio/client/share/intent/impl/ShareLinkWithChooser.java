/*
 * Shares one ready-made link through the system chooser. The link comes from a lambda that returns
 * it at once and is passed to LinkIntentProvider. The chooser flow and its messages are those of
 * ShareWithChooser.
 */
package com.gallavio.client.share.intent.impl;

import android.content.Context;

import com.gallavio.client.controller.Controller;
import com.gallavio.functional.Optional;

import io.reactivex.Single;

public class ShareLinkWithChooser {

    private final Context appContext;
    private final Controller controller;

    public ShareLinkWithChooser(Context appContext, Controller controller) {
        this.appContext = appContext;
        this.controller = controller;
    }

    /**
     * The Disposable from show is not returned, so the caller has no handle to cancel this share.
     */
    public void show(String link) {
        ShareWithChooser.with(
                LinkIntentProvider.with(() -> (Single.just(Optional.of(link))), appContext),
                appContext,
                controller.getDisplayManager(),
                controller.getLocalization(),
                controller
        ).show();
    }
}
