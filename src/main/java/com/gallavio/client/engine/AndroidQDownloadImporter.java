package com.gallavio.client.engine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gallavio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * From Android Q on, apps write shared files through MediaStore: a downloaded file is copied into
 * a new entry of the device's Download folder (pending until the copy is complete), and the source
 * file is then deleted. Pictures, videos and music placed there show up in the gallery and players
 * as usual.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class AndroidQDownloadImporter {

    private static final String TAG_LOG = AndroidQDownloadImporter.class.getSimpleName();

    /**
     * @param mediaType   the item's media type ("picture", "video", "audio", "file"), used for the
     *                    mime type when the display name's extension tells none
     * @param displayName the name the file gets in the Download folder
     * @return the content URI of the new entry, or null when the import failed (nothing is left
     *         behind then and the input file is kept)
     */
    @Nullable
    public Uri importFileIntoDownloadFolder(String mediaType, Context context, File inputMediaFile, String displayName) {
        ContentResolver resolver = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(mediaType, displayName));
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                Log.error(TAG_LOG, "Cannot create a Download entry for " + displayName);
                return null;
            }
            try (InputStream in = new FileInputStream(inputMediaFile);
                 OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new java.io.IOException("No output stream for " + uri);
                }
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            }
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, done, null, null);

            if (!inputMediaFile.delete()) {
                Log.info(TAG_LOG, "Cannot delete imported file " + inputMediaFile);
            }
            return uri;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot import " + inputMediaFile + " into the Download folder", e);
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                    // nothing more to clean
                }
            }
            return null;
        }
    }

    private String getMimeType(String mediaType, String displayName) {
        int dot = displayName != null ? displayName.lastIndexOf('.') : -1;
        if (dot >= 0) {
            String extension = displayName.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mime != null) {
                return mime;
            }
        }
        if ("picture".equals(mediaType)) {
            return "image/jpeg";
        } else if ("video".equals(mediaType)) {
            return "video/mp4";
        } else if ("audio".equals(mediaType)) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }
}
