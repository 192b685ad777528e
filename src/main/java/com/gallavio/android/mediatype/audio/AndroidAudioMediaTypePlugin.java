package com.gallavio.android.mediatype.audio;

import android.os.Environment;

import com.gallavio.client.mediatype.MediaTypePlugin;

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
}
