/*
 * Looks up a picture's current path in the MediaStore images collection from the name and size
 * kept in its row. The query must match both the display name and the size, and it reads the DATA
 * column of the first match. It returns null when nothing matches, when the provider gives no
 * cursor, or when the query throws, in which case the error is logged.
 */
package com.gallavio.android.mediatype.picture;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.mediatype.MediaTypeContentResolver;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

/**
 * Finds a picture in the media provider by its file name and size, for instance after the file
 * was moved to another folder.
 */
public class PictureMediaTypeContentResolver implements MediaTypeContentResolver {

    private static final String TAG_LOG = "PictureMediaTypeContentResolver";

    private final Controller controller;

    private final Context context;

    public PictureMediaTypeContentResolver(Controller controller, Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public String getItemPathFromMediaProvider(Tuple item) {
        String name = item.getStringField(item.getColIndexOrThrow("name"));
        long size = item.getLongField(item.getColIndexOrThrow("size"));
        String[] projection = {MediaStore.Images.Media.DATA};
        // Both values go in as selection arguments, the size as its decimal string, so 2048
        // becomes "2048".
        String selection = MediaStore.Images.Media.DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.SIZE + "=?";
        try (Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                selection, new String[] {name, String.valueOf(size)}, null)) {
            // If several pictures share the name and size, the first row the provider returns
            // wins.
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot look up picture " + name + " in the media provider", e);
        }
        return null;
    }
}
