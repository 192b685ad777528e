package com.gallavio.android.mediatype.file;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.gallavio.client.mediatype.MediaTypePlugin;
import com.gallavio.client.ui.Screen;
import com.gallavio.client.ui.view.ThumbnailView;

import java.io.File;

/**
 * {@link MediaTypePlugin} of the "file" items (documents and any other file) for Android
 */
public class AndroidFileMediaTypePlugin extends MediaTypePlugin {

    public AndroidFileMediaTypePlugin(Context appContext) {
        super("file");
    }

    /**
     * Files are saved to the public Downloads directory.
     */
    @Override
    public File getLocalDefaultDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    @Override
    public ThumbnailView createOperationsThumbnailViewFromScreen(Screen screen) {
        return new FileOperationThumbnailView((Activity) screen);
    }
}
