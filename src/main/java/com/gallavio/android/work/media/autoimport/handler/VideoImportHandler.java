/*
 * Tells a shared import base class how to scan device videos in MediaStore's external video table:
 * the content URI, the columns to query, and whether new videos are accepted globally or for a
 * given row. It mirrors the image handler with video columns. It also sets a one-hour value for
 * forgetOldItemTimeInMillis. Per-row acceptance is decided by the watch-folder handler from the
 * bucket id and, on Q and later, the bucket display name and relative path.
 */
package com.gallavio.android.work.media.autoimport.handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;

import java.util.concurrent.TimeUnit;

public class VideoImportHandler extends ImportHandler {
    public static final Uri URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    public VideoImportHandler(Context context, Controller controller) {
        super(context, controller);
    }

    @Override
    protected Uri getUri() {
        return URI;
    }

    @Override
    protected boolean supportsNewItems() {
        // Only the global auto-import switch decides whether new videos are considered at all.
        return controller.getWatchFolderHandler().isGlobalAutoImport();
    }

    @Override
    protected boolean supportsNewItemsFrom(Cursor cursor) {
        // The same global gate is applied per row, before any column is read.
        if (!controller.getWatchFolderHandler().isGlobalAutoImport()) {
            return false;
        }

        String relativePath;
        // RELATIVE_PATH is read only on Q and later, where the projection below includes it;
        // earlier levels pass null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RELATIVE_PATH));
        } else {
            relativePath = null;
        }
        // BUCKET_ID is in both projections, so this read works on every API level.
        Integer bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID));
        String bucketDisplayName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
        } else {
            bucketDisplayName = null;
        }
        return controller.getWatchFolderHandler().isAutoImport(bucketId, bucketDisplayName, relativePath);
    }

    @Override
    protected long forgetOldItemTimeInMillis() {
        // One hour, 3,600,000 ms, handed to the base class through this override.
        return TimeUnit.HOURS.toMillis(1);
    }

    @Override
    protected String[] getQueryProjection() {
        // Each column read in supportsNewItemsFrom must be listed here for the same API level,
        // otherwise getColumnIndex yields -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.RELATIVE_PATH,
                    MediaStore.Video.VideoColumns.DATA
            };
        } else {
            return new String[]{
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DATE_ADDED,
                    MediaStore.Video.VideoColumns.DATA
            };
        }
    }

    @Override
    protected int getRefreshablePluginId() {
        // Same id as the image handler returns.
        return 2048;
    }
}
