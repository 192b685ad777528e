package com.gallavio.android.source.media;

import android.content.Intent;
import android.net.Uri;

import com.gallavio.util.StringUtil;

import java.util.ArrayList;

/**
 * Splits a share intent into the parts a {@link FileCreatorAndSharer} takes: each stream of a
 * multiple send, or the text of a plain-text send.
 */
public class MediaShareHelper {

    private final FileCreatorAndSharer sharer;

    private MediaShareHelper(FileCreatorAndSharer sharer) {
        this.sharer = sharer;
    }

    public static MediaShareHelper from(FileCreatorAndSharer sharer) {
        return new MediaShareHelper(sharer);
    }

    public void handleSendMultiple(Intent intent) {
        ArrayList<Uri> streams = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (streams == null) {
            return;
        }
        for (Uri stream : streams) {
            if (stream != null) {
                sharer.share(stream);
            }
        }
    }

    public void handleExtraTextIntent(Intent intent, String filename) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (StringUtil.isNotNullNorEmpty(text)) {
            sharer.createFileAndShare(text, filename);
        }
    }
}
