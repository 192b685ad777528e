/*
 * Picks a random favorite picture from the picture service, downloads it as a Bitmap, and can set
 * a Bitmap as the lock screen wallpaper. getRandomFavoritePicture blocks its caller on both the
 * metadata call and the image load, and its result can be passed to setLockScreenBackground.
 */
package com.gallavio.domain.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.gallavio.domain.service.ImageLoader;
import com.gallavio.domain.service.ImageLoaderOptions;
import com.gallavio.media.model.PictureMetadata;
import com.gallavio.media.sapi.MetadataResponse;
import com.gallavio.media.sapi.PictureClient;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Random;

public class LockScreenUpdater {

    private static final String TAG_LOG = LockScreenUpdater.class.getSimpleName();

    private Context context;
    private ImageLoader imageLoader;
    private PictureClient pictureClient;

    public LockScreenUpdater(Context context, PictureClient pictureClient, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.pictureClient = pictureClient;
    }

    public void setLockScreenBackground(Bitmap image) {
        try {
            // From API level 24 (N) the lock screen alone can be targeted with FLAG_LOCK; older
            // versions only have the plain setBitmap, which sets the system wallpaper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                WallpaperManager.getInstance(context).setBitmap(image, null, true, WallpaperManager.FLAG_LOCK);
            } else {
                WallpaperManager.getInstance(context).setBitmap(image);
            }
        } catch (IOException err) {
            // A failed write is logged and ignored, so callers get no signal of failure.
            Log.error(TAG_LOG, () -> "",err);
        }

    }

    /**
     * Returns null when the response lacks pictures or a server URL, or when the list is empty;
     * otherwise the loaded bitmap.
     */
    public Bitmap getRandomFavoritePicture() {
        MetadataResponse favoritePictures = pictureClient.getMetadataFavoritePictures();
        //Check if response is valid
        if (favoritePictures.getPicture() == null || favoritePictures.getMediaServerUrl() == null) {
            Log.error(TAG_LOG, () -> "null mediaserverurl or pictures");
            return null;
        } else {
            //Select a random favorite picture
            String randomFavoritePictureUrl = getRandomFavoritePictureUrl(favoritePictures);
            if (randomFavoritePictureUrl.isEmpty()) {
                Log.debug(TAG_LOG, () -> "Empty random favorite picture url");
                return null;
            }

            //Get bitmap of random favorite picture
            Bitmap bitmap = imageLoader.loadBitmapFromNetwork(randomFavoritePictureUrl, ImageLoaderOptions.noOptions()).blockingGet();

            return bitmap;
        }

    }

    private String getRandomFavoritePictureUrl(MetadataResponse favoritePictures) {
        List<PictureMetadata> favPictures = favoritePictures.getPicture();
        if (favPictures.isEmpty()) {
            return "";
        } else {
            Random rand = new Random();
            // nextInt(size) gives an index from 0 to size - 1, so with 3 pictures it is 0, 1 or 2;
            // the URL is the media server URL followed by that picture's view URL.
            int randomIndex = rand.nextInt(favPictures.size());
            return favoritePictures.getMediaServerUrl() + favPictures.get(randomIndex).getViewurl();
        }
    }

}
