/*
 * Tells a shared import base class how to scan device images in MediaStore's external images
 * table: which URI and columns to query, and whether new images are picked up at all or from a
 * given row. The watch-folder handler's global auto-import switch gates both checks. Per-row
 * decisions then depend on the bucket id and, on Android Q and later, also on the relative path
 * and bucket display name.
 */
package com.gallavio.android.work.media.autoimport.handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.gallavio.android.work.media.autoimport.AutoImportWorker;
import com.gallavio.client.controller.Controller;

public class PictureImportHandler extends ImportHandler {
    public static final String LOG_TAG = AutoImportWorker.class.getSimpleName();

    public static final Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    public PictureImportHandler(Context context, Controller controller) {
        super(context, controller);
    }

    @Override
    protected Uri getUri() {
        return URI;
    }

    @Override
    protected boolean supportsNewItems() {
        // New images are accepted only while the watch-folder handler reports global auto-import
        // as on.
        return controller.getWatchFolderHandler().isGlobalAutoImport();
    }

    @Override
    protected boolean supportsNewItemsFrom(Cursor cursor) {
        // The switch is checked again for each row, so a row is rejected without reading any
        // column once global auto-import is off.
        if (!controller.getWatchFolderHandler().isGlobalAutoImport()) {
            return false;
        }
        String relativePath;
        // RELATIVE_PATH exists only from Q and is in the Q projection below; this lookup relies on
        // the cursor having been queried with getQueryProjection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            relativePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.RELATIVE_PATH));
        } else {
            relativePath = null;
        }
        Integer bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
        String bucketDisplayName;
        // Before Q the projection leaves out BUCKET_DISPLAY_NAME, so null is passed instead of
        // reading the column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        } else {
            bucketDisplayName = null;
        }
        return controller.getWatchFolderHandler().isAutoImport(bucketId, bucketDisplayName, relativePath);
    }

    @Override
    protected String[] getQueryProjection() {
        // Keep this in step with supportsNewItemsFrom: each column read there must be listed here
        // for the same API level, or getColumnIndex returns -1 for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    MediaStore.Images.ImageColumns.DATA
            };
        } else {
            return new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.DATE_ADDED,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
            };
        }
    }

    @Override
    protected int getRefreshablePluginId() {
        // Returns the same id as VideoImportHandler.
        return 2048;
    }
}
