/*
 * Supplies a label's cover bitmap. When the network is connected, it asks the server for the
 * label's thumbnails, downloads the larger of the first two and saves it as a JPEG in a per-label
 * cache file. Offline, it decodes that cache file instead. The cache file is in the media cache
 * directory and is named COVER_ followed by the label id, so online fetches refresh the copy that
 * offline reads use. Failures yield null.
 */
package com.gallavio.client.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallavio.client.controller.Controller;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.sapi.ILabelSapiManager;
import com.gallavio.util.BitmapUtils;
import com.gallavio.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LabelRemoteBitmapsProvider {

    private final static String TAG_LOG = "LabelRemoteBitmapsProvider";

    private final String COVER_CACHE_FILE_FORMAT = "COVER_%s";

    private ILabelSapiManager labelSapiManager;

    public LabelRemoteBitmapsProvider(ILabelSapiManager labelSapiManager) {
        this.labelSapiManager = labelSapiManager;
    }

    public Bitmap getCoverBitmap(long labelId, String labelRemoteName) {

        // When connected, the cache is never consulted, so a failed remote fetch returns null even
        // if a cached cover exists.
        if (PlatformFactory.createNetworkStatus().isConnected()) {
            return getCoverBitmapFromRemote(labelId, labelRemoteName);
        } else {
            return getCoverBitmapFromCache(labelId);
        }
    }

    private Bitmap getCoverBitmapFromRemote(long labelId, String labelRemoteName) {
        try {
            Bitmap coverBitmap = null;

            JSONArray fields = new JSONArray();
            fields.put("thumbnails");
            // Only the "thumbnails" field is requested for the label.
            JSONObject labelData = labelSapiManager.getItemMetadata(Long.valueOf(labelId), fields, labelRemoteName);
            if (labelData != null) {
                JSONArray thumbnails = null;
                String bigThumbnailUrl = null;
                if (labelData.has("thumbnails")) {
                    thumbnails = labelData.getJSONArray("thumbnails");
                    bigThumbnailUrl = getBigThumbnailUrl(thumbnails);
                }

                // With no thumbnail URL, the result stays null and the cached file is left
                // untouched.
                if (bigThumbnailUrl != null) {
                    coverBitmap = BitmapUtils.INSTANCE.getBitmap(bigThumbnailUrl);
                    saveToCache(coverBitmap, labelId);
                }
            } else {
                Log.error(TAG_LOG, () -> "unable to get item metadata for remote label " + labelRemoteName);
            }

            return coverBitmap;
        } catch (Exception e) {
            // Any exception here, including JSON or number parsing errors from getBigThumbnailUrl,
            // makes the method return null.
            Log.error(TAG_LOG, "Failed to get album cover", e);
            return null;
        }
    }

    private void saveToCache(Bitmap bitmap, long labelId) {
        File cachedCover = getCachedCover(labelId);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(cachedCover);
            // JPEG at quality 90 replaces any earlier cover file for this label.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private Bitmap getCoverBitmapFromCache(long labelId) {

        File cachedCover = getCachedCover(labelId);
        if (cachedCover.exists()) {
            // Returns null when no cover has been cached yet for this label.
            return BitmapFactory.decodeFile(cachedCover.getPath());
        }
        return null;
    }

    private String getBigThumbnailUrl(JSONArray thumbnails) throws JSONException {
        if (thumbnails != null && thumbnails.length() > 0) {
            // Only the first two entries are compared. Each size is read as a string defaulting to
            // "0" and then parsed. For example, sizes "320" and "1024" pick the second URL, while
            // a tie picks the first.
            int first = Integer.valueOf(thumbnails.getJSONObject(0).optString("size", "0"));
            int second = thumbnails.length() > 1 ? Integer.valueOf(thumbnails.getJSONObject(1).optString("size", "0")) : 0;
            return (first >= second) ? thumbnails.getJSONObject(0).getString("url") : thumbnails.getJSONObject(1).getString("url");
        }
        return null;
    }

    private String generateCachedUniqueCoverFilename(long labelId) {
        // For example, label id 42 gives the file name "COVER_42".
        return String.format(COVER_CACHE_FILE_FORMAT, labelId);
    }

    /**
     * Get the cached cover instance
     */
    private File getCachedCover(long labelId) {
        File cacheDirectory = Controller.getInstance().getMediaUtils().getCacheDirectory();
        return new File(cacheDirectory, generateCachedUniqueCoverFilename(labelId));
    }

}
