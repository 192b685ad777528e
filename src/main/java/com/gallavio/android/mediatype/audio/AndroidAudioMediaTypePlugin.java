/*
 * Android side of the "audio" media type: the public music directory is its local default, and it
 * builds the thumbnail views for its list rows and its transfers from the screen cast to an
 * Activity.
 */
package com.gallavio.android.mediatype.audio;

import android.app.Activity;
import android.os.Environment;

import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;

import java.io.File;

/**
 * {@link MediaTypePlugin} of the "audio" items (music) for Android
 */
public class AndroidAudioMediaTypePlugin extends MediaTypePlugin {

    public AndroidAudioMediaTypePlugin() {
        super("audio");
    }

    @Override
    public File getLocalDefaultDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** The rows of the music list. */
    @Override
    public ThumbnailView createGridThumbnailViewFromScreen(Screen screen) {
        // The cast requires the screen to be an Activity; any other Screen throws
        // ClassCastException.
        return new AudioThumbnailView((Activity) screen);
    }

    @Override
    public ThumbnailView createOperationsThumbnailViewFromScreen(Screen screen) {
        return new AudioOperationThumbnailView((Activity) screen);
    }
}
