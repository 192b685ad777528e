package com.gallavio.platform;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * FileSystemInfo over the app's external storage folders: the first is on the primary storage,
 * any further one on a removable card.
 */
public class AndroidFileSystemInfo implements FileSystemInfo {

    private final Context context;

    public AndroidFileSystemInfo(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSDCardAvailable() {
        return getSDCardRoot() != null;
    }

    /**
     * The root of the first removable storage that is mounted, or null.
     */
    @Override
    public String getSDCardRoot() {
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return getStorageRoot(dir.getAbsolutePath());
            }
        }
        return null;
    }

    @Override
    public boolean belongToSameStorage(String path1, String path2) {
        String root1 = getStorageRoot(path1);
        String root2 = getStorageRoot(path2);
        return root1 != null && root1.equals(root2);
    }

    /**
     * The storage root a path lies on: the part before "/Android/" of the app folder on that
     * storage, else the primary storage when the path is under it, else the path's first folder
     * (internal storage, e.g. "/data").
     */
    private String getStorageRoot(String path) {
        if (path == null) {
            return null;
        }
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String dirPath = dir.getAbsolutePath();
            int index = dirPath.indexOf("/Android/");
            String root = index > 0 ? dirPath.substring(0, index) : dirPath;
            if (path.equals(root) || path.startsWith(root + "/")) {
                return root;
            }
        }
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path.equals(primary) || path.startsWith(primary + "/")) {
            return primary;
        }
        int end = path.indexOf('/', 1);
        return end > 0 ? path.substring(0, end) : path;
    }
}
