package com.gallavio.android.source.media;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Turns what another app shares into files of the phone that are imported and uploaded: a shared
 * stream, or a shared text saved as a file.
 */
public interface FileCreatorAndSharer {

    void share(@NonNull Uri shareUri);

    void createFileAndShare(String sharedText, String filename);
}
