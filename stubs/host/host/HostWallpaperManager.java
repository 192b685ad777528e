/*
 * Stand-in for the phone's wallpaper service: keeps the pictures set for the home and the lock
 * screen. Robolectric's own shadow of WallpaperManager can't be loaded on SDK 35 (it names
 * android.app.wallpaper.WallpaperDescription, a class of later SDKs), so the runner and the tests
 * declare this one in @Config(shadows = ...) in its place.
 */
package host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(WallpaperManager.class)
public class HostWallpaperManager {

    private static final Map<Integer, Bitmap> pictures = new ConcurrentHashMap<>();

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
            pictures.put(WallpaperManager.FLAG_SYSTEM, fullImage);
        }
        if ((which & WallpaperManager.FLAG_LOCK) != 0) {
            pictures.put(WallpaperManager.FLAG_LOCK, fullImage);
        }
        return 1;
    }

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
    }

    /** The picture set for the screen (WallpaperManager.FLAG_LOCK or FLAG_SYSTEM); null for none. */
    public static Bitmap getPicture(int which) {
        return pictures.get(which);
    }

    @Resetter
    public static void reset() {
        pictures.clear();
    }
}
