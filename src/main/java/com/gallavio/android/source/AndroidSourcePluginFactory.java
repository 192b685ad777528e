/*
 * Maps a source id from the refreshable plugin manager to a new Android source plugin: gallery,
 * music or files.
 */
package com.gallavio.android.source;

import android.content.Context;

import com.gallavio.android.source.media.file.FileSourcePlugin;
import com.gallavio.android.source.media.gallery.GallerySourcePlugin;
import com.gallavio.android.source.media.music.MusicSourcePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.refreshable.SourcePluginFactory;
import com.gallavio.client.source.SourcePlugin;

/**
 * Makes the Android source plugin of each source id: gallery, music and files.
 */
public class AndroidSourcePluginFactory implements SourcePluginFactory {

    public AndroidSourcePluginFactory(Context appContext) {
    }

    @Override
    public SourcePlugin createSourcePlugin(int sourceId) {
        // Each call builds a new plugin instance. Any other id gets null, so callers must handle
        // an id that has no Android plugin.
        switch (sourceId) {
            case RefreshablePluginManager.GALLERY_ID:
                return new GallerySourcePlugin();
            case RefreshablePluginManager.MUSIC_ID:
                return new MusicSourcePlugin();
            case RefreshablePluginManager.FILES_ID:
                return new FileSourcePlugin();
            default:
                return null;
        }
    }
}
