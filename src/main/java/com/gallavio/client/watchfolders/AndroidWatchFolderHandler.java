/*
 * Imports every media item of one bucket through MediaProviderImporter, wrapped in a Completable.
 */
package com.gallavio.client.watchfolders;

import com.gallavio.android.source.media.MediaProviderImporter;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.WatchFolderHandler;

import io.reactivex.Completable;

import java.util.Collections;

public class AndroidWatchFolderHandler extends WatchFolderHandler {

    @Override
    public Completable performFullImportForBucket(int bucketId) {
        // Nothing runs until subscription, and each subscription repeats the import. The source
        // plugin is looked up at that time, and an exception from the import reaches the
        // subscriber as an error.
        return Completable.fromRunnable(
                () -> {
                    SourcePlugin sourcePlugin = Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048);
                    MediaProviderImporter mediaProviderImporter = new MediaProviderImporter(sourcePlugin, Controller.getInstance());
                    mediaProviderImporter.importBucketsWithIds(Collections.singletonList(bucketId));
                }
        );
    }
}
