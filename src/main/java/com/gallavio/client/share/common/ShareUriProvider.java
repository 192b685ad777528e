package com.gallavio.client.share.common;

import android.net.Uri;

import com.gallavio.util.MediaUtils;

import java.io.File;

/**
 * The content Uri under which other apps may read a file of the app (the app's file provider).
 */
public class ShareUriProvider {

    private final MediaUtils mediaUtils;

    public ShareUriProvider(MediaUtils mediaUtils) {
        this.mediaUtils = mediaUtils;
    }

    public Uri retrieveShareUriForFile(File file) {
        return mediaUtils.getUriFromFileProvider(file);
    }
}
