/*
 * Builds one share action in fluent style: a with method picks the content source, and each such
 * call overwrites the stored intent provider, so the last one wins. Item ids go through
 * LocalItemsProvider and ItemsIntentProvider, item or label links through LinkIntentProvider, and
 * a plain Uri through UriIntentProvider. show then passes that provider to ShareWithChooser,
 * together with the display manager, localization and controller taken from the stored Controller,
 * and ShareWithChooser subscribes and opens the system chooser.
 */
package com.gallavio.client.share.intent;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.share.intent.impl.IIntentProvider;
import com.gallavio.client.share.intent.impl.ItemsIntentProvider;
import com.gallavio.client.share.intent.impl.LinkIntentProvider;
import com.gallavio.client.share.intent.impl.LocalItemsProvider;
import com.gallavio.client.share.intent.impl.ShareWithChooser;
import com.gallavio.client.share.intent.impl.UriIntentProvider;
import com.gallavio.client.share.link.impl.ItemsLinkProvider;
import com.gallavio.client.share.link.impl.LabelLinkProvider;
import com.gallavio.client.source.Label;
import com.gallavio.sapisync.sapi.IMediaSetSapiManager;

import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.List;

public class ShareVia {

    /**
     * Null until a with method runs, and show passes it on unchanged, so at least one with call
     * must come before show.
     */
    private IIntentProvider intentProvider;
    private final Context context;
    private final Controller controller;

    public static ShareVia from(Context context, Controller controller) {
        return new ShareVia(context, controller);
    }

    private ShareVia(Context context, Controller controller) {
        this.context = context;
        this.controller = controller;
    }


    /**
     * Wraps the single id in a fixed-size one-element list and reuses the multi-item path.
     */
    public ShareVia withItem(Long item, RefreshablePlugin refreshablePlugin) {
        return withItems(Arrays.asList(item), refreshablePlugin);
    }

    public ShareVia withItems(List<Long> items, RefreshablePlugin refreshablePlugin) {
        // get only assembles the Single here, so no item is looked up or downloaded until show
        // subscribes.
        this.intentProvider = ItemsIntentProvider.with(
                new LocalItemsProvider(items, refreshablePlugin, context, controller.getMediaUtils()).get()
        );
        return this;
    }

    public ShareVia withUri(Uri uri) {
        this.intentProvider = UriIntentProvider.Companion.with(uri, context);
        return this;
    }

    public ShareVia withItemsLink(List<Long> items, RefreshablePlugin refreshablePlugin) {
        // Delegates with a null folder.
        return withItemsLink(items, refreshablePlugin, null);
    }

    public ShareVia withItemsLink(List<Long> items, RefreshablePlugin refreshablePlugin, String folder) {
        this.intentProvider = LinkIntentProvider.with(
                ItemsLinkProvider.with(items, refreshablePlugin, folder),
                context
        );
        return this;
    }

    public ShareVia withLabel(Label label, IMediaSetSapiManager sapiManager) {
        this.intentProvider = LinkIntentProvider.with(
                LabelLinkProvider.with(label, sapiManager),
                context
        );
        return this;
    }

    /**
     * The returned Disposable lets the caller cancel the pending preparation of the intent.
     */
    public Disposable show() {
        return ShareWithChooser.with(
                this.intentProvider,
                context,
                controller.getDisplayManager(),
                controller.getLocalization(),
                controller
        ).show();
    }

}
