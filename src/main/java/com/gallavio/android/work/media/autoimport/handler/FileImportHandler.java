/*
 * Configures ImportHandler for the external MediaStore files collection under refreshable plugin
 * 256. Because supportsNewItems is false, handleNewItem rejects every added row, and changed rows
 * go through handleEditOperation. The LocalOperationsHandler's digital-life constraint also
 * receives true. Because isInvalid always returns false, no row is skipped for being empty or
 * pathless, and no row stops the scan to ask for a rerun.
 */
package com.gallavio.android.work.media.autoimport.handler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;

public class FileImportHandler extends ImportHandler {

    public static final Uri URI = MediaStore.Files.getContentUri("external");

    public FileImportHandler(Context context, Controller controller) {
        super(context, controller);
    }

    @Override
    protected Uri getUri() {
        return URI;
    }

    @Override
    protected int getRefreshablePluginId() {
        return 256;
    }

    @Override
    protected String[] getQueryProjection() {
        // Includes every column that ImportHandler reads from the cursor.
        return new String[]{
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
        };
    }

    @Override
    protected boolean supportsNewItems() {
        return false;
    }

    @Override
    protected boolean supportsNewItemsFrom(Cursor cursor) { return false; }

    @Override
    protected boolean isInvalid(Cursor cursor) {
        return false;
    }
}
