package com.gallavio.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SpaceSaverController;
import com.gallavio.client.controller.SpaceSaverInfo;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * The space saver of the media sources: the phone's copies of items already in the cloud take
 * the space it can free, and freeing it deletes those copies (the items stay in the cloud and in
 * the sources). On the system's low storage signal the user is told how much can be freed.
 */
public class AndroidSpaceSaverController implements SpaceSaverController {

    private static final String TAG_LOG = AndroidSpaceSaverController.class.getSimpleName();

    private final Context context;

    public AndroidSpaceSaverController(Context context) {
        this.context = context;
    }

    @Override
    public SpaceSaverInfo computeSpaceSaverInfo() {
        long space = 0;
        for (LocalCopy copy : findLocalCopies()) {
            space += copy.file.length();
        }
        return new SpaceSaverInfo(space);
    }

    /**
     * Deletes the phone's copies of the items in the cloud.
     *
     * @return the bytes freed
     */
    public long freeUpSpace() {
        long freed = 0;
        for (LocalCopy copy : findLocalCopies()) {
            long length = copy.file.length();
            if (copy.file.delete()) {
                MediaMetadataUtils.restoreItemToRemote(copy.item, copy.table);
                if (copy.uri != null) {
                    // An item the media store gave: it no longer stands for the phone's file.
                    MediaMetadataUtils.updateItemValue(copy.item, "item_uri", "", copy.table);
                    context.getContentResolver().delete(copy.uri, null, null);
                }
                freed += length;
            }
        }
        return freed;
    }

    /**
     * Under the critical threshold of free space the notice says the phone is almost full.
     */
    @Override
    public void handleLowSpaceSignal() {
        if (computeSpaceSaverInfo().getSpace() <= 0) {
            return;
        }
        long threshold = context.getResources().getInteger(R.integer.free_up_space_critical_threshold_in_mb) * 1024L * 1024L;
        if (Environment.getDataDirectory().getUsableSpace() < threshold) {
            Controller.getInstance().getNotificationController().showNotificationSpaceSaverCritical();
        } else {
            Controller.getInstance().getNotificationController().showNotificationSpaceSaverNormal();
        }
    }

    @Override
    public void handleOkSpaceSignal() {
        Log.debug(TAG_LOG, "The phone has enough space again");
    }

    private static final class LocalCopy {
        final Tuple item;
        final Table table;
        final File file;
        /** The media store's entry of the file, null for an item known by its path. */
        final Uri uri;

        LocalCopy(Tuple item, Table table, File file, Uri uri) {
            this.item = item;
            this.table = table;
            this.file = file;
            this.uri = uri;
        }
    }

    private List<LocalCopy> findLocalCopies() {
        List<LocalCopy> copies = new ArrayList<>();
        Enumeration<RefreshablePlugin> plugins = Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugins();
        while (plugins.hasMoreElements()) {
            RefreshablePlugin plugin = plugins.nextElement();
            if (!plugin.isMedia()) {
                continue;
            }
            Table table = plugin.getMetadataTable();
            QueryResult rows = null;
            try {
                table.open();
                rows = table.query();
                while (rows.hasMoreElements()) {
                    Tuple item = rows.nextElement();
                    if (!MediaMetadataUtils.isOnCloud(item)) {
                        continue;
                    }
                    String path = MediaMetadataUtils.getItemPath(item);
                    String itemUri = MediaMetadataUtils.getItemUri(item);
                    Uri uri = null;
                    if ((path == null || path.isEmpty()) && itemUri != null && itemUri.startsWith("content://")) {
                        uri = Uri.parse(itemUri);
                        path = readFilePath(uri);
                    }
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    File file = new File(MediaMetadataUtils.removeFileProtocolFromPath(path));
                    if (file.isFile()) {
                        copies.add(new LocalCopy(item, table, file, uri));
                    }
                }
            } catch (Exception e) {
                Log.error(TAG_LOG, "Cannot read the items of " + plugin.getTag(), e);
            } finally {
                if (rows != null) {
                    rows.close();
                }
                try {
                    table.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return copies;
    }

    /** The file of a media store entry, null when the store has no such entry. */
    @SuppressWarnings("deprecation")
    private String readFilePath(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
