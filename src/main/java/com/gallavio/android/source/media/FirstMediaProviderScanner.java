/*
 * Runs the first scan of a media source by importing items from the platform media provider. From
 * Android Q it selects buckets by name, and on older versions by numeric id. The shorter
 * constructor reads both selections from the controller's watch-folder handler, while the other
 * takes them directly. When the import reports success, a scan message is posted on the bus before
 * the result is returned.
 */
package com.gallavio.android.source.media;

import android.os.Build;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.scanner.AbstractMediaScanner;
import com.gallavio.client.source.scanner.ScanMessage;
import com.gallavio.util.Log;
import com.gallavio.util.bus.Bus;

import java.util.List;
import java.util.Set;

public class FirstMediaProviderScanner extends AbstractMediaScanner {

    private static final String TAG_LOG = "FirstMediaProviderScanner";

    private List<Integer> bucketIds;
    private Set<String> bucketNames;

    public FirstMediaProviderScanner(SourcePlugin sourcePlugin, LocalOperationsHandler fileOperations, Controller controller) {
        this(
            sourcePlugin,
            fileOperations,
            controller,
            controller.getWatchFolderHandler().getAutoUploadBucketIds(),
            controller.getWatchFolderHandler().getDCIMBucketsNames());
    }

    /**
     * Both collections are stored as given; at scan time only one of them is used, chosen by API
     * level.
     */
    public FirstMediaProviderScanner(SourcePlugin sourcePlugin, LocalOperationsHandler fileOperations, Controller controller, List<Integer> bucketIds, Set<String> bucketNames) {
        super(sourcePlugin, fileOperations, controller);
        this.bucketIds = bucketIds;
        this.bucketNames = bucketNames;
    }

    @Override
    public boolean scanFilesInternal() {
        Log.trace(TAG_LOG, () -> "scanAndImportAll");
        MediaProviderImporter fi = new MediaProviderImporter(sourcePlugin, controller);
        boolean importDone;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            importDone = fi.importBucketWithNames(bucketNames);
        } else {
            importDone = fi.importBucketsWithIds(bucketIds);
        }

        // The scan message is posted only when something was imported; a false result returns
        // without any bus message.
        if (importDone) {
            ScanMessage sm = new ScanMessage(2, sourcePlugin);
            Bus.getInstance().sendMessage(sm);
        }

        return importDone;
    }
}
