package com.gallavio.client.share.intent.impl;

import android.net.Uri;

/**
 * One item ready to be shared: the content Uri of its file and its media type ("picture",
 * "video", "audio", ...).
 */
public class ShareItemInfo {

    private final Uri uri;
    private final String mediaType;

    public ShareItemInfo(Uri uri, String mediaType) {
        this.uri = uri;
        this.mediaType = mediaType;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMediaType() {
        return mediaType;
    }
}
