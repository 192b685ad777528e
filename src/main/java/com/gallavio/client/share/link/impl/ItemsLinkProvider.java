/*
 * Asks the server for a media set link over chosen items of one refreshable plugin. The work runs
 * on the io scheduler when the Single is subscribed: the network is checked, the items' rows are
 * read from the plugin's metadata table and split into remote guids and local ids, and the media
 * set is saved with the guids and folder only if no item is local.
 */
package com.gallavio.client.share.link.impl;

import com.gallavio.client.entity.MediaSetLandingPageResponse;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.share.common.NoNetworkException;
import com.gallavio.client.share.common.RemoteContentMismatchException;
import com.gallavio.client.share.link.ILinkProvider;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.MediaSetSapiManagerFactory;
import com.gallavio.storage.Tuple;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The link of a media set made of some items of a refreshable plugin. All of them must be in the
 * cloud: items only on the device fail the link with a RemoteContentMismatchException naming
 * them; no network fails it with a NoNetworkException.
 */
public class ItemsLinkProvider implements ILinkProvider {

    private final List<Long> items;
    private final RefreshablePlugin refreshablePlugin;
    private final String folder;

    public static ItemsLinkProvider with(List<Long> items, RefreshablePlugin refreshablePlugin, String folder) {
        return new ItemsLinkProvider(items, refreshablePlugin, folder);
    }

    protected ItemsLinkProvider(List<Long> items, RefreshablePlugin refreshablePlugin, String folder) {
        this.items = items;
        this.refreshablePlugin = refreshablePlugin;
        this.folder = folder;
    }

    @Override
    public Single<Optional<String>> getLink() {
        // fromCallable defers all the work to subscription and turns the exceptions of createLink
        // into errors of the Single.
        return Single.fromCallable(this::createLink).subscribeOn(Schedulers.io());
    }

    private Optional<String> createLink() throws Exception {
        if (!PlatformFactory.createNetworkStatus().isConnected()) {
            throw new NoNetworkException();
        }
        Vector tuples = MediaMetadataUtils.retrieveItemsTuples(new Vector<>(items), refreshablePlugin.getMetadataTable());
        List<String> guids = new ArrayList<>();
        List<Long> localItemIds = new ArrayList<>();
        for (Object element : tuples) {
            Tuple tuple = (Tuple) element;
            if (MediaMetadataUtils.isRemoteItem(tuple)) {
                guids.add(MediaMetadataUtils.getItemGuid(tuple));
            } else {
                localItemIds.add((Long) tuple.getKey());
            }
        }
        // Local items fail the whole link even when others are remote: with items 5 (remote) and 7
        // (local) the exception carries [7] and a count of 1.
        if (!localItemIds.isEmpty()) {
            throw new RemoteContentMismatchException(refreshablePlugin.getId(), localItemIds);
        }
        // No remote guids, for instance when none of the ids has a row, gives an empty link
        // without a server call.
        if (guids.isEmpty()) {
            return Optional.empty();
        }
        MediaSetLandingPageResponse response = MediaSetSapiManagerFactory.getNewInstance(refreshablePlugin)
                .getMediaSetSapiManager()
                .saveMediaSetForItems(guids, folder);
        // A missing response or a response with no url gives an empty link.
        return response == null ? Optional.empty() : Optional.ofNullable(response.getUrl());
    }
}
