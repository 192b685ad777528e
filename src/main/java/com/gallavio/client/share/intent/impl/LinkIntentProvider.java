/*
 * Turns the link from a link provider into a plain-text share: when the link is present it becomes
 * the EXTRA_TEXT of an ACTION_SEND intent, and when it is empty no intent is built.
 */
package com.gallavio.client.share.intent.impl;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.share.intent.ShareIntent;
import com.gallavio.client.share.link.ILinkProvider;
import com.gallavio.functional.Optional;

import io.reactivex.Single;

/**
 * Shares the link a link provider gives as plain text (ACTION_SEND, EXTRA_TEXT).
 */
public class LinkIntentProvider implements IIntentProvider {

    private final ILinkProvider linkProvider;
    private final Context context;

    public static LinkIntentProvider with(ILinkProvider linkProvider, Context context) {
        return new LinkIntentProvider(linkProvider, context);
    }

    protected LinkIntentProvider(ILinkProvider linkProvider, Context context) {
        this.linkProvider = linkProvider;
        this.context = context;
    }

    @Override
    public Single<Optional<ShareIntent>> getIntent() {
        // Maps inside the Optional, so an empty link stays empty; errors of the link provider pass
        // through unchanged.
        return linkProvider.getLink().map(link -> link.map(this::createIntent));
    }

    private ShareIntent createIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        return new ShareIntent(intent);
    }
}
