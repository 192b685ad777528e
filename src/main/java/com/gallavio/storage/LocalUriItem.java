package com.gallavio.storage;

import android.net.Uri;

import com.gallavio.android.ContentResolverHelper;

/**
 * An item reached through a content Uri, as a row of a media source's metadata table. The
 * subclass gives the media type and the creation date.
 */
public abstract class LocalUriItem {

    protected final Uri uri;
    protected final ContentResolverHelper helper;

    public LocalUriItem(Uri uri, ContentResolverHelper helper) {
        this.uri = uri;
        this.helper = helper;
    }

    public abstract String getMediaType();

    public abstract long getCreationTimestamp();

    /**
     * Writes the item's name, uri, media type and creation date; full adds its size.
     */
    public void fillTuple(Tuple tuple, boolean full) {
        tuple.setField(tuple.getColIndexOrThrow("name"), helper.getName(uri));
        tuple.setField(tuple.getColIndexOrThrow("item_uri"), uri.toString());
        tuple.setField(tuple.getColIndexOrThrow("media_type"), getMediaType());
        tuple.setField(tuple.getColIndexOrThrow("creation_date"), getCreationTimestamp());
        if (full) {
            tuple.setField(tuple.getColIndexOrThrow("size"), helper.getStreamSize(uri));
        }
    }
}
