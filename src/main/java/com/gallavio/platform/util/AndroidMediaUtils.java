/*
 * Android media helper for BaseMediaUtils. It makes JPEG thumbnails in two ways: by decoding files
 * or content uris with power-of-two subsampling, then scaling, optionally centre-cropping and
 * rotating, or by asking the platform and MediaStore for video and image thumbnails. The three
 * thumbnail entry points all write through saveToFile. It finds storage roots from /proc/mounts or
 * the app's external files directories and walks their DCIM folders, creating DCIM and Camera when
 * absent. Other methods query MediaStore for ids, counts, sizes, random items, durations, album
 * art and audio tags, and map files to uris. A static flag shared by all instances limits waiting
 * for video durations.
 */
package com.gallavio.platform.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gallavio.android.runtime.permissions.Permissions;
import com.gallavio.androidsync.R;
import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.functional.Optional;
import com.gallavio.functional.Supplier;
import com.gallavio.platform.PlatformEnvironment;
import com.gallavio.util.BaseMediaUtils;
import com.gallavio.util.Dimension;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.Pair;
import com.gallavio.util.StringUtil;
import com.google.common.collect.Sets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Android implementation of the media utilities.
 */
public class AndroidMediaUtils extends BaseMediaUtils {

    /**
     * In the guarded log calls of this class, Log.isLoggable(1), (2) and (3) precede info, debug
     * and trace messages respectively.
     */
    private static final String TAG_LOG = AndroidMediaUtils.class.getSimpleName();


    /**
     * Folder names, compared in lower case, that isValidBucket rejects, so DCIM subfolders such as
     * Screenshots or ScreenRecorder and everything beneath them are never reported as buckets.
     */
    private static final Set<String> FORBIDDEN_DCIM_NAMES = Sets.newHashSet("facebook", "screenrecorder", "screenshots");
    
    /**
     * Fixed mount path probed only by the fallback in getAllStorageCardsAvailable, when
     * /proc/mounts cannot be opened.
     */
    private static final String STORAGE_HTC_INCREDIBLE = "/mnt/emmc";

    /**
     * Scheme prefix that getAudioCover removes wherever it appears and that itemExists requires at
     * the start of the path.
     */
    private static final String FILE_PROTOCOL = "file://";
    /**
     * Subfolder of the primary external storage that the /proc/mounts fallback also probes as a
     * second card.
     */
    private static final String STORAGE_EXTERNALSD_PATH = "external_sd";
    /**
     * Static, so every instance shares it: getVideoDuration clears it after any lookup that ends
     * with a zero duration, and from then on each lookup queries the provider once without
     * sleeping; nothing in this class sets it back to true.
     */
    private static boolean waitForVideoDuration = true;


    /**
     * Source of resources, the content resolver, system services and the file provider; several
     * methods throw IllegalStateException when it is null, while others dereference it directly.
     */
    private Context appContext;

    public AndroidMediaUtils(Context context) {
        this.appContext = context;
    }

    /**
     * getDimensionPixelSize converts the dimension resources to whole pixels for the current
     * display, so the result follows device density.
     */
    @Override
    public Dimension getPreferredThumbnailDimension() {
        return new Dimension(
                appContext.getResources().getDimensionPixelSize(R.dimen.common_thumbnail_pixel_width),
                appContext.getResources().getDimensionPixelSize(R.dimen.common_thumbnail_pixel_height));
    }

    /**
     * Same conversion as the thumbnail dimension, read from the preview resources.
     */
    @Override
    public Dimension getPreferredPreviewDimension() {
        return new Dimension(appContext.getResources().getDimensionPixelSize(R.dimen.common_preview_pixel_width),
                appContext.getResources().getDimensionPixelSize(R.dimen.common_preview_pixel_height));
    }

    /**
     * Delegates with rotation 0 and no crop, reaching the seven-argument overload through the next
     * one.
     */
    @Override
    public boolean resizeImage(String bitmapSource,
                               int newThumbnailWidth,
                               int newThumbnailHeight,
                               ThumbnailCreationInfo info,
                               Context context) {
        return resizeImage(bitmapSource, newThumbnailWidth, newThumbnailHeight, 0, info, context);
    }

    /**
     * Delegates with cropping disabled; a rotation of 0 or less is skipped later.
     */
    @Override
    public boolean resizeImage(String bitmapSource,
                               int newThumbnailWidth,
                               int newThumbnailHeight,
                               int rotation,
                               ThumbnailCreationInfo info,
                               Context context) {
        return resizeImage(bitmapSource, newThumbnailWidth, newThumbnailHeight, rotation, false, info, context);
    }
    
    /**
     * Two-pass decode: the first pass reads only the bounds to pick a power-of-two sample size,
     * and the second decodes the subsampled image. That image is scaled so both sides reach at
     * least the requested size, optionally centre-cropped, rotated, and saved as JPEG to info's
     * path. The method returns false when decoding yields null or an IOException occurs. An
     * OutOfMemoryError is logged and rethrown with the original and requested sizes.
     */
    @Override
    public boolean resizeImage(String bitmapSource,
            int newThumbnailWidth,
            int newThumbnailHeight,
            int rotation,
            boolean crop,
            ThumbnailCreationInfo info,
            Context context)  {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Resizing image " + bitmapSource +
                       " to destination " + info.getFilePath() +
                       " with new size " + newThumbnailWidth + "x" +
                       newThumbnailHeight + " with context:" + context +" api level:"+Build.VERSION.SDK_INT);
        }

        Bitmap cbBitmap = null;
        Bitmap thumbPic = null;
        // Starts at 1 and only doubles, so the decoder always receives a power of two.
        int sampleSize = 1;
        // Original size, kept outside the try so the OutOfMemoryError message can report it; it
        // stays 0x0 if memory runs out before the bounds are read.
        int w = 0;
        int h = 0;

        InputStream input = null;

        try  {
            // decode the bitmap
            // test for possible OutOfMemoryError
            try {
                // determine the original size
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Bounds-only decode: no pixel memory is allocated, only outWidth and outHeight
                // are filled.
                opts.inJustDecodeBounds = true;
                opts.inSampleSize = 1;

                input = getStreamFromPath(bitmapSource, context);
                BitmapFactory.decodeStream(input, null, opts);
                input.close();
                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "Stream decoded to bitmap");
                }

                w = opts.outWidth;
                h = opts.outHeight;

                // the scaled bitmap is filtered only if the picture is smaller than the thumbnail
                boolean filterBitmap = opts.outWidth < newThumbnailWidth || opts.outHeight < newThumbnailHeight;

                // to save memory, we only load a subsampled version of the picture
                while ((opts.outHeight/sampleSize/2 > newThumbnailHeight) &&
                        (opts.outWidth/sampleSize/2 > newThumbnailWidth))
                {
                    // Doubles while halving once more would still leave both sides above the
                    // target. Example: 4000x3000 to 200x150 goes 1, 2, 4, 8, 16 and stops at 16,
                    // because 3000/16/2 = 93 is not above 150, so the decoded image is roughly
                    // 250x187.
                    sampleSize *= 2;
                }
                // A fresh stream is needed because the bounds pass has read and closed the first
                // one.
                input = getStreamFromPath(bitmapSource, context);
                // The second pass decodes real pixels in ARGB_8888 at the chosen sample size.
                opts.inJustDecodeBounds = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                opts.inSampleSize = sampleSize;
                opts.inPurgeable = true;

                thumbPic = BitmapFactory.decodeStream(input, null, opts);
                input.close();
                // A null bitmap means the data could not be decoded; the finally block still
                // closes the stream.
                if (thumbPic == null) {
                    return false;
                }
                if (Log.isLoggable(3)) {
                    Log.trace(TAG_LOG, "Decoded image size " + thumbPic.getWidth() + "x" + thumbPic.getHeight() + " (sample size " + sampleSize + ")");
                }

                // If the image still doesn't fit inside our dimensions then rescale it
                int oldThumbHeight = thumbPic.getHeight();
                // Rescaling happens only when both sides still exceed the target; otherwise the
                // subsampled bitmap is used as decoded, even if one side is larger.
                if (oldThumbHeight > newThumbnailHeight && thumbPic.getWidth() > newThumbnailWidth) {
                    // neww is the width that matches the target height, and newh is the height
                    // that matches the target width; both keep the aspect ratio with integer
                    // division. Continuing with 250x187 to 200x150: neww = 250*150/187 = 200 and
                    // newh = 187*200/250 = 149.
                    int neww = thumbPic.getWidth() * newThumbnailHeight / thumbPic.getHeight();
                    int newh = thumbPic.getHeight() * newThumbnailWidth / thumbPic.getWidth();
                    if (Log.isLoggable(3)) {
                        Log.trace(TAG_LOG, "newh/oldh = " + newThumbnailHeight * 1.0 / thumbPic.getHeight()
                                + " neww/oldw " + newThumbnailWidth * 1.0 / thumbPic.getWidth());
                    }

                    // Scale so that both sides are at least the requested ones
                    if (neww >= newThumbnailWidth) {
                        // When neww reaches the target width, fixing the height at the target
                        // leaves the width at or above it, so 250x187 becomes 200x150.
                        cbBitmap = Bitmap.createScaledBitmap(thumbPic, neww, newThumbnailHeight, filterBitmap);
                        // The source is recycled at once, so only the scaled copy stays in memory.
                        thumbPic.recycle();
                    } else {
                        // Chosen when fitting the height would leave the width short, as for a
                        // tall image; the height newh then stays at or above the target.
                        cbBitmap = Bitmap.createScaledBitmap(thumbPic, newThumbnailWidth, newh, filterBitmap);
                        thumbPic.recycle();
                    }
                    if (Log.isLoggable(3)) {
                        Log.trace(TAG_LOG, "Resized image size " + cbBitmap.getWidth() + "x" + cbBitmap.getHeight());
                    }

                    // Cropping happens only on this rescale path and only after scaling, so it
                    // cuts exactly the target size from the centre of an image that is at least
                    // that large.
                    if (crop) {
                        cbBitmap = cropImage(newThumbnailWidth, newThumbnailHeight, cbBitmap);
                    }
                    // thumbPic now refers to the final bitmap, so the rotation, aspect ratio and
                    // recycle below act on it.
                    thumbPic = cbBitmap;
                } else {
                    if (Log.isLoggable(2)) {
                        Log.debug(TAG_LOG, "picture does not need to be resized");
                    }
                }

                // Check if a rotation is needed
                if (rotation > 0) {
                    // rotateImage recycles the unrotated bitmap and returns the rotated copy;
                    // negative values are skipped by this check.
                    thumbPic = rotateImage(rotation, thumbPic);
                }
                // The aspect ratio stored in info is taken after rotation, so a 90 degree turn
                // swaps width and height.
                info.setAspectRatioInfo(thumbPic.getWidth(), thumbPic.getHeight());
                // The bitmap is recycled after saving because nothing else holds it; the saved
                // flag is returned afterwards.
                boolean saved = saveToFile(thumbPic, info.getFilePath());
                if (thumbPic != null) {
                    thumbPic.recycle();
                }
                return saved;
            } catch (OutOfMemoryError e) {
                Log.error(TAG_LOG, "OutOfMemoryError", e);
                // w and h are the original bounds, still 0 if the error struck before they were
                // read.
                String fromSize = imageSizeToString(w, h);
                String toSize = imageSizeToString(newThumbnailWidth, newThumbnailHeight);
                // The new error is not an IOException, so it passes the handler below and reaches
                // the caller after the finally block runs.
                throw new OutOfMemoryError("Error resizing bitmap from " + fromSize + " to " + toSize);
            }
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot create image thumbnail", e);
            return false;
        } finally {
            // Runs on every exit. On success the stream was already closed and is closed again
            // here; the block matters on paths where decoding threw before the explicit close.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "Cannot close input stream", e);
                }
            }
        }
    }
    

    /**
     * Opens a stream from a path, as a uri or as a file
     */
    private InputStream getStreamFromPath(String contentString, Context context) throws IOException {
        InputStream input = null;
        try {
            // The string is first tried as a uri through the content resolver. If that throws for
            // any reason, the same string is opened as a file path through FileAdapter, and its
            // IOException propagates to the caller.
            Uri uri = Uri.parse(contentString);
            input = context.getContentResolver().openInputStream(uri);
        } catch (Exception x) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Stream cannot be opened as a uri" + contentString  + " trying the fallback as a file ");
            }
            FileAdapter f = new FileAdapter(contentString);
            input = f.openInputStream();
        }
        return input;
    }

  
    /**
     * Returns true when the content resolver can open a stream for the uri, and false when opening
     * throws. The stream serves only as a probe and is closed in finally.
     */
    public boolean isUriToLocalFile(Uri contentUri) {
        InputStream input = null;
        try {
            input = appContext.getContentResolver().openInputStream(contentUri);
        } catch (Exception x) {
            return false;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Formats a size as "(w, h)" for the OutOfMemoryError message in resizeImage.
     */
    private String imageSizeToString(int width, int height) {
        return "(" + width + ", " + height + ")";
    }

    /**
     * Gets the available DCIM directories path list found in the storage card(s)
     */
    @Override
    public Vector<String> getDCIMDirectoriesPath() {
        // Storage roots come from getAllStorageCardsAvailable; each root is then resolved by the
        // overload below, which may create a DCIM folder on it.
        Vector<String> directoriesList = getAllStorageCardsAvailable();
        return getDCIMDirectoriesPath(directoriesList);
    }

    /**
     * Gets the available DCIM folders recursively path list found in the storage card(s)
     * Folders with name in {facebook, screenrecorder, screenshots} are excluded
     */
    @Override
    public Vector<String> getDCIMBuckets() {
        Vector<String> buckets = new Vector<>();
        Vector<String> DCIMDirectoriesPath = getDCIMDirectoriesPath();

        if (DCIMDirectoriesPath == null || DCIMDirectoriesPath.isEmpty()) {
            return buckets;
        }
        // maxDepth bounds the recursion: the DCIM root is level 0 and folders are reported down to
        // level 4, so DCIM/a/b/c/d is listed but DCIM/a/b/c/d/e is not.
        int maxDepth = 5;
        for (String absolutePath : DCIMDirectoriesPath) {
            File DCIMDirectory = new File(absolutePath);
            // Results from several roots are concatenated without removing duplicates.
            Vector<String> foundedBuckets = collectBuckets(DCIMDirectory, 0, maxDepth);
            buckets.addAll(foundedBuckets);
        }

        return buckets;
    }

    @Override
    public Set<String> getGuessedDCIMBucketNames() {
        // A fixed set of three names, returned without looking at storage; each call builds a new
        // mutable set.
        Set<String> b = new HashSet<>();
        b.add("Camera");
        b.add("100ANDRO");
        b.add("100MEDIA");
        return b;
    }

    /**
     * Depth-first walk: each valid child is added before its own descendants, so a parent path
     * always precedes its subfolders in the result. The folder passed in is checked but never
     * added itself.
     */
    private Vector<String> collectBuckets(File currentFolder, int level, int maxLevel) {
        Vector<String> buckets = new Vector<>();
        if (!isValidBucket(currentFolder, level, maxLevel)) {
            return buckets;
        }
        // listFiles returns null for an unreadable folder, which yields no buckets rather than an
        // error.
        File[] pathNames = currentFolder.listFiles();
        if (pathNames != null) {

            for (File pathName : pathNames) {
                if (isValidBucket(pathName, level+1, maxLevel)) {
                    buckets.add(pathName.getPath());
                    Vector<String> subBuckets = collectBuckets(pathName, level+1, maxLevel);
                    buckets.addAll(subBuckets);
                }
            }
        }
        return buckets;
    }

    /**
     * A folder qualifies only if it is within the depth limit, a directory, not hidden, not
     * dot-prefixed and not in FORBIDDEN_DCIM_NAMES after lowercasing. Rejecting a folder also
     * stops the walk below it.
     */
    private boolean isValidBucket(File bucket, int level, int maxLevel) {
        return level < maxLevel &&
                bucket != null &&
                bucket.isDirectory() &&
                !bucket.isHidden() &&
                !bucket.getName().startsWith(".") &&
                !FORBIDDEN_DCIM_NAMES.contains(bucket.getName().toLowerCase());
    }


    /**
     * Gets the available DCIM directories path list found in the root folder list
     */
    @Override
    public Vector<String> getDCIMDirectoriesPath(Vector<String> rootDirectories) {
        Vector<String> dcimDirectories = new Vector<String>();
        if (rootDirectories != null && rootDirectories.size() > 0) {
            for (String rootFolder : rootDirectories) {
                // getDCIMDirectoryPath may create DCIM and DCIM/Camera under each existing root,
                // so this loop changes storage. Roots that are missing or unreadable give null and
                // are skipped.
                String dcimDirectory = getDCIMDirectoryPath(rootFolder);
                if (StringUtil.isNotNullNorEmpty(dcimDirectory)) {
                    dcimDirectories.add(dcimDirectory);
                }
            }
        }
        // The two debug messages only tell an empty input apart from roots that yielded nothing.
        if (dcimDirectories.size() == 0 && Log.isLoggable(2)) {
            if (rootDirectories == null || rootDirectories.size() == 0) {
                Log.debug(TAG_LOG, "DCIM directories not found because root path is empty");
            } else {
                Log.debug(TAG_LOG, "DCIM directories not found for the given paths");
            }
        }

        return dcimDirectories;
    }

    @Override
    public String getDCIMDirectoryPath(String source) {
        // A null or empty source gives null without touching the file system.
        if (StringUtil.isNullOrEmpty(source)) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "DCIM directory not found because root path is empty");
            }
            return null;
        }

        boolean dcimFound = false;
        String dcimPath = null;

        File file = new File(source);
        if (!file.exists() || !file.isDirectory()) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot find DCIM directory from " + source);
            }
        } else {
            // file.list() is null when the folder cannot be read; that case also returns null
            // without creating anything.
            String[] folders = file.list();
            if (folders != null) {
                for (String folder : folders) {
                    // look for the DCIM folder
                    if ("DCIM".equalsIgnoreCase(folder)) {
                        // The match ignores case and keeps the on-disk spelling; if several
                        // entries match, the last one listed wins.
                        dcimFound = true;
                        dcimPath = source + File.separator + folder;
                        if (Log.isLoggable(1)) {
                            Log.info(TAG_LOG, "Found DCIM directory: " + dcimPath);
                        }
                    }
                }

                // Reached when the root is readable but has no DCIM entry. The folder is created
                // with mkdirs, whose result is not checked, and its path is returned even if
                // creation failed.
                if (dcimFound == false) {
                    if (Log.isLoggable(1)) {
                        Log.info(TAG_LOG, "DCIM directory was not found, creating it");
                    }
                    // Need to create it
                    String dcimPathTmp = source + File.separator + "DCIM";
                    File dcimFile = new File(dcimPathTmp);
                    dcimFile.mkdirs();
                    dcimPath = dcimPathTmp;
                }
                // Camera is created under the found or new DCIM folder. The contains check is
                // case-sensitive on the full path, so a folder found as dcim gets no Camera
                // subfolder unless the root path itself holds DCIM.
                String cameraPath = dcimPath+File.separator+"Camera";
                File cameraDir = new File(cameraPath);
                //If we are working with DCIM directory, create the Camera sub-directory if not exists
                if(dcimPath.contains("DCIM") && !cameraDir.exists()){
                    cameraDir.mkdirs();
                }
            } else {
                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "Cannot find DCIM directory from " + source);
                }
            }
        }

        // dcimPath is null here only when the root was missing, was not a directory or could not
        // be listed.
        if (StringUtil.isNullOrEmpty(dcimPath)) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "DCIM directory not found from " + source);
            }
        }

        return dcimPath;
    }

    /**
     * Gets all the available storage cards. In case the storage usb is mounted we keep also this one
     */

    @Override
    public Vector<String> getAllStorageCardsAvailable() {
        // The reader is opened before the API check, so failing to open /proc/mounts sends every
        // API level to the fallback below, including those that never read it.
        BufferedReader bufReader = null;
        try {
            //get a list of SD compatible storages of the current device
            bufReader = new BufferedReader(new FileReader("/proc/mounts"));

            List<String> foundedSDcompatibleMountPoints = new ArrayList<String>();
            // Above API 22 only the primary external storage is taken here. Older versions parse
            // each /proc/mounts line, whose first two space-separated fields are the device and
            // the mount point.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                foundedSDcompatibleMountPoints.add(Environment.getExternalStorageDirectory().getPath());
            } else {
                try {
                    String line;
                    while ((line = bufReader.readLine()) != null) {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        tokens.nextToken(); //first parameter, is the device and we ignore it
                        String tmpPath = tokens.nextToken();//second parameter, is the path of the mount point

                        //the external storage directory is kept as it is
                        if (tmpPath.equals(Environment.getExternalStorageDirectory().getPath())) {
                            // The primary external storage is kept whatever its filesystem or
                            // device.
                            foundedSDcompatibleMountPoints.add(tmpPath);
                            continue;
                        }

                        // Lines with neither vfat nor /mnt anywhere in them are dropped before the
                        // device test.
                        if (!line.contains("vfat") && !line.contains("/mnt")) {
                            continue;
                        }

                        // Only vold-managed block devices are kept, and among those, lines
                        // mentioning secure, asec, obb, device-mapper or tmpfs mounts are
                        // excluded.
                        if (line.contains("/dev/block/vold")) {
                            // skip possible secure vold
                            if (!line.contains("/mnt/secure") &&
                                    !line.contains("/mnt/asec") &&
                                    !line.contains("/mnt/obb") &&
                                    !line.contains("/dev/mapper") &&
                                    !line.contains("tmpfs")) {

                                // Mount points under /mnt/media_rw are mapped to /storage, so
                                // /mnt/media_rw/sdcard1 is reported as /storage/sdcard1.
                                if (tmpPath.contains("/mnt/media_rw")) {
                                    String newPath = tmpPath.replace("/mnt/media_rw","/storage");
                                    foundedSDcompatibleMountPoints.add(newPath);
                                } else {
                                   foundedSDcompatibleMountPoints.add(tmpPath);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure, such as a line with fewer than two tokens making nextToken
                    // throw, ends parsing but keeps the mount points found so far.
                    Log.error(TAG_LOG, "error reading mount points",e);
                }
            }
            // Add the storages guessed from the app external files directories
            foundedSDcompatibleMountPoints.addAll(guessSdCardPath());
            // addDirectory drops exact duplicates, so a root seen both in /proc/mounts and in
            // guessSdCardPath appears once, at its first position.
            Vector<String> mountedStorageList = new Vector<String>(foundedSDcompatibleMountPoints.size());
            for (int j = 0; j < foundedSDcompatibleMountPoints.size(); j++) {
                if (Log.isLoggable(3)) {
                    Log.trace(TAG_LOG, "SD compatible storage founded: " + foundedSDcompatibleMountPoints.get(j));
                }
                String path = foundedSDcompatibleMountPoints.get(j);
                addDirectory(mountedStorageList, path);
            }
            return mountedStorageList;
        } catch (IOException ex) {
            // Fallback here
            Vector<String> mountedStorageList = new Vector<String>();
            // Fallback when /proc/mounts cannot be opened: probe /mnt/emmc, the primary external
            // storage and its external_sd subfolder, and keep those that exist as directories.
            File usb = new File(STORAGE_HTC_INCREDIBLE);
            if (usb.exists() && usb.isDirectory()) {
                addDirectory(mountedStorageList, STORAGE_HTC_INCREDIBLE);
            }
            File sd = Environment.getExternalStorageDirectory();
            if (sd.exists() && sd.isDirectory()) {
                addDirectory(mountedStorageList, sd.getPath());
                File sd1 = new File(sd, STORAGE_EXTERNALSD_PATH);
                if (sd1.exists() && sd1.isDirectory()) {
                    addDirectory(mountedStorageList, sd1.getPath());
                }
            }
            return mountedStorageList;
        } finally {
            // Closes the reader on every path, including the API levels that never read from it.
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    //nothing to do here
                }
            }
        }
    }
    
    /**
     * The linear contains check keeps the Vector unique while preserving insertion order.
     */
    private void addDirectory(Vector<String> folderList, String path) {
        if (!folderList.contains(path)) {
            folderList.add(path);
        }
    }
    
    /**
     * <p>Returns the best guess of the external storages paths, computed from the
     * app specific external files directories.</p>
     * 
     * @return a guess of the external storage(s) path for the current android environment
     */
    private Collection<String> guessSdCardPath() {
        List<String> detectedPaths = new ArrayList<String>(0);
        try {
            // ContextCompat returns one app-specific files directory per external volume, with
            // null entries for volumes that are not available; those nulls are skipped.
            File[] out = ContextCompat.getExternalFilesDirs(appContext, null);
            for ( File f : out) {
                if (f != null) {
                    // Going four parents up from a path shaped like
                    // <volume>/Android/data/<package>/files gives the volume root, for example
                    // /storage/emulated/0. A shorter path would make a getParentFile call return
                    // null and throw, which the catch absorbs while keeping the paths found so
                    // far.
                    String path = f.getParentFile().getParentFile().getParentFile().getParentFile().getPath();
                    detectedPaths.add(path);
                    if (Log.isLoggable(2)) {
                        Log.debug(TAG_LOG, "guessing path of external storages: found " + path);
                    }
                }
            }
        } catch (Exception e) {
            Log.info(TAG_LOG, "unable to guess external sd card path.");
        }
        return detectedPaths;
    }


    /**
     * Rotates with a filtered copy. Bitmap.createBitmap with a matrix sizes the result to the
     * rotated bounds, so 90 or 270 degrees swap width and height. The source is recycled, so
     * callers must use only the returned bitmap.
     */
    private Bitmap rotateImage(int q, Bitmap src) {
        if (q != 0)	{
            if (Log.isLoggable(3))	{
                Log.trace(TAG_LOG, "Rotating image of " + q);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(q);
            Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            src.recycle();	// The original is not needed anymore
            src = rotated;	// We carry over the rotated image
        }

        return src;
    }

    /**
     * Cuts a newThumbnailWidth x newThumbnailHeight window centred on src, clamping negative
     * offsets to 0. Example: a 267x150 image cropped to 200x150 gives dx = 133 - 100 = 33 and dy =
     * 0. The window size itself is not clamped, so src must be at least the target size, which the
     * scaling in resizeImage ensures.
     */
    private Bitmap cropImage(int newThumbnailWidth, int newThumbnailHeight, Bitmap src) {
        // Crop the center of the picture
        int dx = src.getWidth()/2 - newThumbnailWidth/2;
        int dy = src.getHeight()/2 - newThumbnailHeight/2;

        Bitmap cropped = Bitmap.createBitmap(src, (dx<0)?0:dx, (dy<0)?0:dy, newThumbnailWidth, newThumbnailHeight);
        src.recycle();
        src = cropped;
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Cropped image size " + src.getWidth() + "x" + src.getHeight());
        }
        return src;
    }


    /**
     * Public wrapper that checks the context and returns readItemIdFromMediaProvider's result: the
     * provider id of the row whose data column equals itemPath, or -1.
     */
    public long getMediaItemIdFromProvider(Uri mediaProviderUri, String itemPath) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "getMediaItemIdFromProvider: " + itemPath);
        }
        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }
        long itemId = readItemIdFromMediaProvider(mediaProviderUri, appContext, itemPath);
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Found id " + itemId + " for file " + itemPath);
        }
        return itemId;
    }

    /**
     * Looks up the thumbnail row for the media id and returns its path column only if that file
     * currently exists. A null provider uri, no row or a missing file all give null.
     */
    public String getMediaProviderThumbnailPath(long id, Uri uriThumbProvider, String idColumn, String mediaPathColum) {
        Cursor cur = null;
        try {
            if (uriThumbProvider == null) {
                Log.debug(TAG_LOG, "thumbnailsProviderUri is null");
                return null;
            }
            String[] projection = new String[]{mediaPathColum};
            // The id is a long, so concatenating it gives a plain numeric comparison such as
            // <idColumn>=42; the column names come from the caller.
            String where = idColumn + "=" + id;
            cur = appContext.getContentResolver().query(uriThumbProvider, projection, where, null, null);
            if (null != cur && cur.moveToFirst()) {
                String mediaPath = cur.getString(0);
                File file = new File(mediaPath);
                if (file.exists()) {
                    if (Log.isLoggable(2)) {
                        Log.debug(TAG_LOG, "Found thumbnail from media provider: " + mediaPath);
                    }
                    return mediaPath;
                }
            }
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Connot find thumbnail from media provider");
            }
            return null;
        }
        finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Delete a file from the media provider
     */
    @Override
    public void deleteMediaItemFromProvider(String itemPath, String mimeType) {
        if(Log.isLoggable(3)){
            Log.trace(TAG_LOG, "deleteMediaItemFromProvider: " + itemPath);
        }

        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }

        // The mime type only chooses the images, video or audio table; any other prefix leaves the
        // provider untouched.
        Uri provider = getProviderUriFromMimeType(mimeType);
        if (provider == null) {
            return;
        }

        // Rows are matched on the exact file path bound as an argument, so every row with that
        // path is removed; the count is only logged.
        int count = appContext.getContentResolver().delete(provider, MediaStore.Images.Media.DATA + "=?", new String[]{itemPath});
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Items deleted from media provider: " + count);
        }
    }

    /**
     * Create a thumbnail from video.
     *
     * @param videoPath the video path from which the thumbnail has to be created
     */
    @Override
    public boolean createVideoThumbnail(String videoPath, int newThumbnailWidth, int newThumbnailHeight, ThumbnailCreationInfo info) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Creating frame from video " + videoPath + " to destionation " +
                    info.getFilePath() + " with new size " + newThumbnailWidth + "x" + newThumbnailHeight);
        }

        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }

        // getVideoThumbnail tries ThumbnailUtils first and falls back to the media store. Either
        // result is already scaled by resizeVideoThumbnail, so info records the scaled size.
        Bitmap cb = getVideoThumbnail(appContext, videoPath, newThumbnailWidth, newThumbnailHeight);
        if (cb != null) {
            info.setAspectRatioInfo(cb.getWidth(), cb.getHeight());
            // Nothing here recycles the bitmap after saving; it is left to the garbage collector.
            return saveToFile(cb, info.getFilePath());
        }
        return false;
    }

    @Override
    public boolean createPictureThumbnail(String imagePath, int newThumbnailWidth, int newThumbnailHeight, ThumbnailCreationInfo info) {
        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }

        // Reads the image's thumbnail from the media store, so this returns false for images the
        // provider has not indexed.
        Bitmap cb = getPictureThumbnailFromMediaStore(appContext, imagePath, newThumbnailWidth, newThumbnailHeight);
        if (cb != null) {
            info.setAspectRatioInfo(cb.getWidth(), cb.getHeight());
            return saveToFile(cb, info.getFilePath());
        }

        return false;
    }

    @Override
    public long getVideoDuration(long id) {
        Log.debug(TAG_LOG, () -> "getVideoDuration for item " + id);
        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }
        // The uri is the external video table with the id appended as a path segment; the uri
        // overload does the querying.
        Uri itemUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        return getVideoDuration(itemUri);
    }

    @Override
    public long getVideoDuration(Uri videoUri) {
        //the duration may still not be calculated, so we wait some time
        //before trying a new duration recalculation.
        int maxAttemptsToRecalculateDuration = 4;
        long duration = 0;
        // The loop runs for i = 1, 2 and 3, so there are at most three queries. Each zero result
        // while waitForVideoDuration is true is followed by a one second sleep, including after
        // the third, so a video that never gets a duration costs about three seconds.
        for (int i = 1 ; i < maxAttemptsToRecalculateDuration  ; i++) {
            Cursor cursor = null;
            try {
                //try to go through media provider
                String [] proj= new String[] { MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DURATION};
                cursor = appContext.getContentResolver().query(videoUri,
                        proj, null, null, null);
                // A null cursor or an empty result ends the loop with duration 0, which also
                // clears waitForVideoDuration below.
                if (cursor == null) {
                    Log.debug(TAG_LOG,() -> "Null cursor for gived uri");
                    break;
                }
                if (cursor.getCount() == 0) {
                    cursor.close();
                    Log.debug(TAG_LOG,() -> "No items for given uri");
                    break;
                }

                cursor.moveToFirst();

                // getColumnIndexOrThrow throws IllegalArgumentException if the provider omits the
                // column; that is not an SQLiteException, so it leaves this method.
                duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // Copied into a final local because the logging lambda cannot capture the
                // reassigned duration.
                final long foundDuration = duration;
                Log.debug(TAG_LOG,() -> "Found duration for video " + videoUri.toString() + ": " + foundDuration);

                if (duration > 0) {
                    //we found duration!
                    break;
                }

                // Once the static flag is cleared, a zero duration is returned after a single
                // query.
                if (!waitForVideoDuration) {
                    break;
                }

                //we not found duration
                //waiting...
                try {
                    // An interrupt is swallowed and the loop goes on to the next attempt.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                final int attempts = i;
                Log.trace(TAG_LOG,() -> "Waiting some time before a new recalculation of video duration " + attempts);
            } catch (SQLiteException e) {
                Log.error(TAG_LOG,() ->  "Failed to retrieve video duration", e);
                break;
            } finally {
                // The empty-result branch may already have closed the cursor, hence the isClosed
                // check.
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }
        }

        //if we are not able to get the duration of this video
        //set waitForVideoDuration to false in order to not
        //make multiple queries on media provider
        if (duration == 0) {
            Log.debug(TAG_LOG, () -> "Cannot get videos duration, avoid multiple queries");
            // Any call ending with 0, including a missing row or an SQLiteException on the first
            // attempt, disables waiting for all later calls from any instance.
            waitForVideoDuration = false;
        }
        return duration;
    }

    /**
     * Save the bitmap into the file informed
     */
    private boolean saveToFile(Bitmap b, String path) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "saveToFile: " + path);
        }

        // Returns false without touching storage for a null bitmap or an empty path.
        if (b == null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot save image, null source bitmap");
            }
            return false;
        }


        if (TextUtils.isEmpty(path)) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot save image, null destination file");
            }
            return false;
        }

        // Save the bitmap
        OutputStream output = null;
        try {
            // FileAdapter opens the destination for writing. An IOException from opening or
            // compressing gives false; every other outcome gives true.
            FileAdapter thumbFile = new FileAdapter(path);
            output = thumbFile.openOutputStream();

            // Fixed JPEG quality of 50 on the 0 to 100 scale, used for every thumbnail this class
            // writes.
            int quality = 50;
            b.compress(Bitmap.CompressFormat.JPEG, quality, output);
        } catch (IOException e) {
            Log.error(TAG_LOG, "Cannot save file", e);
            return false;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "Cannot close output stream", e);
                }
            }
        }
        return true;
    }

    /**
     * Refresh the media provider: the provider is refreshed for each file
     * individually.
     */
    public void refreshMediaProvider(Context context, final String okPath) {
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "refreshMediaProvider: " + okPath);
        }

        MediaScannerConnection msc = null;
        try {
            // The connection has no client callback and connects asynchronously. The 200 ms sleep
            // gives it time to bind; if it is still unbound afterwards, no scan is requested and
            // nothing reports it.
            msc = new MediaScannerConnection(context, null);

            msc.connect();

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            if (msc.isConnected()) {
                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "Requesting scan for file " + okPath);
                }
                msc.scanFile(okPath, null);
            }
        } catch (final Exception e) {
            Log.error(TAG_LOG, "Cannot to scan file", e);
        } finally {
            if (msc != null) {
                // Disconnects right after requesting the scan, so the outcome of the scan is not
                // awaited here.
                msc.disconnect();
            }
        }
    }

    @Override
    public void refreshMediaProvider(String mediaPath) {
        refreshMediaProvider(appContext, mediaPath);
    }

    /**
     * Read the item id from the media provider.
     */
    private long readItemIdFromMediaProvider(Uri mediaProviderUri, Context context, String path) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "readItemIdFromMediaProvider: " + path);
        }
        // Selects rows whose data column equals the path exactly; if several match, the first
        // row's id is used. A null cursor or no rows gives -1, the not-found value the thumbnail
        // helpers check for.
        String[] proj = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.DATA};
        String where = MediaStore.Images.Media.DATA+"=?";
        Cursor cur = context.getContentResolver().query(mediaProviderUri, proj, where, new String[] { path }, null);
        if (cur == null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Null cursor for file " + path);
            }
            return -1;
        }

        long itemId = -1;
        if (cur.getCount() > 0) {
            cur.moveToFirst();
            itemId = cur.getLong(cur.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
        }

        cur.close();
        return itemId;
    }

    public Cursor getMediaItemsFromProvider(Uri mediaProviderUri, String sortBy, List<Integer> bucketIds) {
        // The bucket-id list becomes a selection lazily, only after the permission check in the
        // four-argument overload.
        return getMediaItemsFromProvider(mediaProviderUri, sortBy, () -> composeSelectionForBucketIds(bucketIds));
    }

    @Override
    public int getItemsCountFromProviderWithBucketIds(Uri mediaProviderUri, List<Integer> buckets) {
        // Only the id column is projected. A null cursor, which is returned when storage
        // permission is missing, counts as 0.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[]{MediaStore.MediaColumns._ID}, null, () -> composeSelectionForBucketIds(buckets));
        try  {
            if (cursor != null) {
                return cursor.getCount();
            }
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public long getItemsTotalSizeFromProviderWithBucketIds(Uri mediaProviderUri, List<Integer> buckets) {
        // Sums the SIZE column row by row; no rows or a null cursor give 0.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[] {MediaStore.Images.Media.SIZE}, null, () -> composeSelectionForBucketIds(buckets));
        long totalSize = 0;
        try  {
            if (cursor != null && cursor.moveToFirst() ) {
                do {
                    totalSize += cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return totalSize;
    }

    @Override
    public List<Uri> getRandomItemsFromProviderWithBucketIds(Uri mediaProviderUri, List<Integer> buckets, int numberOfItems) {
        // The sort order text asks for a random order capped at numberOfItems rows. Each id
        // returned is appended to mediaProviderUri to build an item uri.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[]{MediaStore.MediaColumns._ID}, "RANDOM() LIMIT " + numberOfItems,
                () -> composeSelectionForBucketIds(buckets));
        try {
            List<Uri> uris = new ArrayList<>(numberOfItems);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    Uri uri = Uri.withAppendedPath(mediaProviderUri, String.valueOf(id));
                    uris.add(uri);
                } while (cursor.moveToNext());
            }
            return uris;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public int getItemsCountFromProviderWithBucketNames(Uri mediaProviderUri, List<String> buckets) {
        // Same count as the id-based version, selecting on bucket display names instead.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[]{MediaStore.MediaColumns._ID},null, () -> composeSelectionForBucketNames(buckets));
        try  {
            if(cursor!=null){
                return cursor.getCount();
            }
            return 0;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public long getItemsTotalSizeFromProviderWithBucketNames(Uri mediaProviderUri, List<String> buckets) {
        // Same sum as the id-based version, filtered by bucket display names.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[] {MediaStore.Images.Media.SIZE}, null, () -> composeSelectionForBucketNames(buckets));
        long totalSize = 0;
        try  {
            if (cursor != null && cursor.moveToFirst() ) {
                do {
                    totalSize += cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return totalSize;
    }

    @Override
    public List<Uri> getRandomItemsFromProviderWithBucketNames(Uri mediaProviderUri, List<String> buckets, int numberOfItems) {
        // Same random pick as the id-based version, filtered by bucket display names.
        Cursor cursor = getMediaItemsFromProvider(mediaProviderUri, new String[]{MediaStore.MediaColumns._ID}, "RANDOM() LIMIT " + numberOfItems,
                () -> composeSelectionForBucketNames(buckets));
        try {
            List<Uri> uris = new ArrayList<>(numberOfItems);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    Uri uri = Uri.withAppendedPath(mediaProviderUri, String.valueOf(id));
                    uris.add(uri);
                } while (cursor.moveToNext());
            }
            return uris;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * A null list gives a null selection, which matches every row. Otherwise the ids are joined
     * into SQL such as bucket_id IN (1,2,3); integers need no quoting.
     */
    @Nullable
    private String composeSelectionForBucketIds(@Nullable List<Integer> buckets) {
        String selectionClause = null;
        if (buckets != null) {
            StringBuilder where = new StringBuilder()
                    .append(MediaStore.Files.FileColumns.BUCKET_ID)
                    .append(" IN (");
            List<String> bucketsAsStrings = new ArrayList<>();
            for (Integer bucket : buckets) {
                bucketsAsStrings.add(String.valueOf(bucket));
            }
            where.append(StringUtil.join(bucketsAsStrings, ","));
            where.append(")");
            selectionClause = where.toString();
        }
        return selectionClause;
    }

    /**
     * The names go through composeSelectionForBucketNames, which quotes each as an SQL literal.
     */
    public Cursor getMediaItemsFromProvider(Uri mediaProviderUri, String sortBy, Collection<String> buckets) {
        return getMediaItemsFromProvider(mediaProviderUri, sortBy, () -> composeSelectionForBucketNames(buckets));
    }


    /**
     * Default projection: id, file path, display name and size, at column positions 0 to 3.
     */
    public Cursor getMediaItemsFromProvider(Uri mediaProvider, String sortBy, Supplier<String> strings) {
        String[] proj = {MediaStore.MediaColumns._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        return getMediaItemsFromProvider(mediaProvider, proj, sortBy, strings);
    }

    /**
     * Returns null rather than an empty cursor when storage permission is missing, and the
     * selection supplier is not called in that case. Otherwise the query result is returned open:
     * the caller owns the cursor and must close it.
     */
    public Cursor getMediaItemsFromProvider(Uri mediaProvider, String[] proj, String sortBy, Supplier<String> strings) {
        if (appContext == null) {
            throw new IllegalStateException("Context is null");
        }
        Permissions.Check check = Permissions.Check.from(appContext);
        if (!check.isStoragePermissionGranted()) {
            Log.error(TAG_LOG, () -> "Unable to get media item from provider: storage permission not granted");
            return null;
        }
        String selectionClause = strings.get();
        return appContext.getContentResolver().query(mediaProvider, proj, selectionClause, null, sortBy);
    }

    /**
     * Each name is wrapped in single quotes with embedded quotes doubled, so Mom's Photos becomes
     * 'Mom''s Photos' inside bucket_display_name IN (...). A null collection gives a null
     * selection, matching every row.
     */
    @Nullable
    private String composeSelectionForBucketNames(@Nullable Collection<String> buckets) {
        String selectionClause = null;
        if (buckets != null) {
            StringBuilder where = new StringBuilder()
                    .append(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                    .append(" IN (");
            List<String> bucketsAsStrings = new ArrayList<>();
            for (String bucket : buckets) {
                // quotes inside the name are escaped for the SQL literal
                bucketsAsStrings.add("'" + String.valueOf(bucket).replace("'", "''") + "'");
            }
            where.append(StringUtil.join(bucketsAsStrings, ","));
            where.append(")");
            selectionClause = where.toString();
        }
        return selectionClause;
    }

    /**
     * Maps the mime-type prefix to the external images, video or audio table, checked in that
     * order. Anything else is logged and gives null, which deleteMediaItemFromProvider treats as
     * nothing to delete.
     */
    private Uri getProviderUriFromMimeType(String mimeType) {
        Uri uri;
        if (mimeType.startsWith("image/")) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            if (mimeType.startsWith("video/")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                if (mimeType.startsWith("audio/")) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    uri = null;
                    Log.error(TAG_LOG, "Unsupported mimeType: " + mimeType);
                }
            }
        }
        return uri;
    }

    /**
     * Checks if the image can be recycled
     *
     * @param bd the bitmap to check as BitmapDrawable
     *
     * @return true if the drawable has a bitmap that is not recycled yet
     */
    public static boolean isRecyclable(BitmapDrawable bd) {
        boolean recyclable;
        recyclable = bd.getBitmap() != null && !bd.getBitmap().isRecycled();

        return recyclable;
    }


    /**
     * Tries to find album cover for file. If the search fails, null is returned.
     */
    public Bitmap getAudioCover(String path) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Searching album cover for file " + path);
        }
        if (StringUtil.isNullOrEmpty(path)) {
            return null;
        }
        // Any failure in the lookup or decode falls into the Throwable handler and yields null.
        try {
            //the file protocol is removed from the path
            if (path.contains(FILE_PROTOCOL)) {
                path = path.replace(FILE_PROTOCOL, "");
            }

            // Go through Media provider
            ContentResolver res = appContext.getContentResolver();
            String where = MediaStore.Audio.Media.DATA+" LIKE ?";

            String [] proj = new String[] {
                    MediaStore.Audio.AudioColumns.ALBUM_ID };

            // The first matching row's album id replaces this value; -1 remains when no row
            // matches, and the method then returns null.
            int albumID = -1 ;

            Cursor c = res.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    proj,
                    where,
                    new String[]{path}, null);

            if (c.moveToFirst()) {
                albumID = c.getInt(c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
            }
            c.close();
            if (albumID == -1) {
                if (Log.isLoggable(2)) {
                    Log.debug(TAG_LOG, "No cover art matches album");
                }

                return null;
            } else {
                Uri sArtworkUri = Uri
                        .parse("content://media/external/audio/albumart");
                // The album id is appended to the albumart content uri and read through the
                // resolver; a missing picture surfaces as an IOException and gives null.
                Uri albumArt = ContentUris.withAppendedId(sArtworkUri, albumID);
                try {
                    InputStream st = res.openInputStream(albumArt);
                    try {
                        // BitmapDrawable decodes the stream in its constructor, so the stream can
                        // be closed right after getBitmap.
                        BitmapDrawable thumb = new BitmapDrawable(st);
                        return thumb.getBitmap();
                    } finally {
                        if (st != null) {
                            st.close();
                        }
                    }
                }
                catch (IOException e) {
                    if (Log.isLoggable(2)) {
                        Log.debug(TAG_LOG, "Cannot find cover for album: " + albumID);
                    }
                    return null;
                }
            }
        }
        catch (Throwable th) {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Failure while trying to display cover art");
            }
            return null;
        }
    }

    /**
     * Load a drawable from the preview of a thumbnail info, or from its thumbnail
     * if there is no preview
     */
    public static Drawable getDrawableFromThumbnailInfo(Context context, ThumbnailsProvider.ThumbnailInfo thumbnailInfo) {
        // The preview path wins when it is set; otherwise the thumbnail path is decoded at full
        // size.
        String path = thumbnailInfo.previewPath == null ? thumbnailInfo.thumbnailPath : thumbnailInfo.previewPath;
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(path));
    }

    /**
     * Returns (width, height) read from the header only, without allocating pixel memory.
     */
    private static Pair<Integer, Integer> extractImageSize(String imagePath) {
        BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        // Inform bitmap factory to calculate only the bounds, avoiding the creation of bitmap.
        bitmapFactoryOptions.inJustDecodeBounds = true;
        // Decoding and extracting sizes
        BitmapFactory.decodeFile(imagePath, bitmapFactoryOptions);
        return new Pair<>(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight);
    }

    /**
     * Takes the integer ratios of actual to requested size, uses the smaller one, and returns at
     * least 1. Example: 4000x3000 requested as 1000x1000 gives ratios 4 and 3, so 3. A requested
     * side of 0 makes the division throw ArithmeticException.
     */
    private static int computeMaximumInSize(int values1, int values2, int reqWidth, int reqHeight) {
        // Calculate ratios of height and width to requested height and width
        int widthRatio = (int) values1 / reqWidth;
        int heightRatio = (int) values2 / reqHeight;
        // Choose the minimum ratio as inSampleSize value, this will guarantee
        // a final image with bot dimensions larger than or equal to the requested
        return Math.max(1, Math.min(widthRatio, heightRatio));
    }

    /**
     * Centre-crops the file to realAspectRatio, width over height, using BitmapRegionDecoder so
     * only the kept region is decoded. If decoding the region throws, the whole file is decoded
     * instead, without cropping.
     */
    public static Bitmap loadToCroppedAspectRatio(String imagePath, float realAspectRatio) {
        Pair<Integer, Integer> imageSize = extractImageSize(imagePath);
        // Calculate the size of crop region
        int imageWidth = imageSize.getLeft();
        int imageHeight = imageSize.getRight();
        float startX = 0;
        float startY = 0;
        float endX = imageWidth;
        float endY = imageHeight;

        int newWidth = imageWidth;
        int newHeight = imageHeight;

        // Example with realAspectRatio 1: a 4000x3000 image has ratio 1.33, so newWidth = 3000 and
        // 500 pixels are cut from each side, keeping x from 500 to 3500. A 3000x4000 image has
        // ratio 0.75, below 1/1, so newHeight = round(1 * 3000) = 3000 and y runs from 500 to
        // 3500. Ratios between the two bounds keep the full image.
        float originalRatio = (float) imageWidth/imageHeight;
        // Calculate the height and the width of region to be cropped
        if (originalRatio > realAspectRatio) {
            // The image was larger than it should be, assume the cut is made from a fixed height
            newWidth = Math.round(realAspectRatio * imageHeight);
            float offset = (imageWidth - newWidth) * 0.5f;
            startX += offset;
            endX -= offset;
        } else if (originalRatio < 1f/realAspectRatio) {
            // The image was larger than it should be, assume the cut is made from a fixed width
            newHeight = Math.round(realAspectRatio * imageWidth);
            float offset = (imageHeight - newHeight) * 0.5f;
            startY += offset;
            endY -= offset;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        Bitmap output;
        try {
            // Calculate the digestionRatio, this value will be specified in the options given to the
            // BitmapRegionDecoder, this optimise the image capture so it will not occupy much RAM.
            int compressionRatio = computeMaximumInSize(imageWidth, imageHeight, newWidth, newHeight);
            options.inSampleSize = compressionRatio;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imagePath, false);
            output = decoder.decodeRegion(new Rect((int) startX, (int) startY,
                            (int) endX, (int) endY),
                    options);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Something went wrong in bitmap decoding. Using the original bitmap " + imagePath, e);
            // When the failure happened after the sample size was set, the fallback decode is
            // subsampled the same way.
            output = BitmapFactory.decodeFile(imagePath, options);
        }
        return output;
    }

    @Override
    public MediaUtils.MusicContentMetadata getMusicMetadata(String songFile) {
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Searching music metadata of file " + songFile);
        }

        if (StringUtil.isNullOrEmpty(songFile)) {
            return null;
        }

        // The genre lookup runs first and costs one genre-member query per genre until the file is
        // found in one.
        HashMap<String, String> genreIndex = getGenreMap();
        MediaUtils.MusicContentMetadata metadata = new MediaUtils.MusicContentMetadata();

        String genre = getGenreFromFileName(songFile, genreIndex);
        metadata.genre = genre;

        // Determine the item id
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(songFile);
        String [] proj= new String[] {
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.TRACK
        };

        // The audio table comes from getContentUriForPath, and the row is matched with LIKE
        // against the whole path passed as an argument.
        Cursor cursor = appContext.getContentResolver().query(uri,
                proj,
                MediaStore.Audio.Media.DATA+" LIKE ?",
                new String[]{songFile},
                null);

        if (cursor != null && cursor.moveToFirst()) {
            metadata.title = removeUnknownString(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
            metadata.artist = removeUnknownString(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
            metadata.album = removeUnknownString(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
            metadata.duration = removeUnknownString(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));

            // The provider's track value is passed as the default; MediaMetadataRetriever's CD
            // track number replaces it when the file has one.
            String trackNumber = loadTrackFromRetriever(songFile, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TRACK)));
            // Values of <unknown> or 0 become null before normalising, so a track of 0 ends as
            // null.
            metadata.trackNumber = standardTrackNumber(removeUnknownString(trackNumber));
        } else {
            // With no provider row only the title is set, from the file name without folder or
            // extension; genre may still be set from the lookup above.
            metadata.title = getBasename(songFile);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Metadata of the file " + metadata.title + ": "
                    + metadata.album + ", " + metadata.artist + ", " + metadata.duration
                    + ", " + metadata.trackNumber + ", " + metadata.genre);
        }
        return metadata;
    }


    @Override
    public MediaUtils.MusicContentMetadata getMusicMetadata(Uri audioUri) {
        Log.debug(TAG_LOG, () -> "Searching music metadata for uri "+ audioUri);
        // Unlike the path overload, any failure here returns null instead of partial metadata, and
        // the genre comes from the item's own genre list rather than from a scan of every genre.
        MediaUtils.MusicContentMetadata metadata = new MediaUtils.MusicContentMetadata();

        String [] proj= new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media._ID };

        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(audioUri, proj, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                metadata.title = removeUnknownString(title);
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                metadata.artist = removeUnknownString(artist);
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                metadata.album = removeUnknownString(album);
                String duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                metadata.duration = removeUnknownString(duration);
                String track = loadTrackFromRetriever(audioUri, cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TRACK)));
                track = removeUnknownString(track);
                metadata.trackNumber = standardTrackNumber(track);

                // The id is read as text and parsed to int for getContentUriForAudioId on the
                // external volume; only the first genre row is used.
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String genre = null;
                Cursor genreCursor = appContext.getContentResolver().query(
                        MediaStore.Audio.Genres.getContentUriForAudioId("external", Integer.parseInt(id)),
                        new String[]{MediaStore.Audio.Genres.NAME}, null, null, null);
                try {
                    if (genreCursor != null && genreCursor.moveToFirst()) {
                        genre = genreCursor.getString(0);
                    }
                } finally {
                    if (genreCursor != null) {
                        genreCursor.close();
                    }
                }
                genre = removeUnknownString(genre);
                metadata.genre = genre;
            }
            return metadata;
        } catch (Throwable t) {
            Log.error(TAG_LOG, () -> "Error getting music info", t);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Returns the CD track number from the file's own tags when present, else the given fallback.
     * Any Throwable, including a bad data source, is logged and the fallback is returned; once
     * created, the retriever is released in every case.
     */
    private String loadTrackFromRetriever(String songPath, String trackNumber) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(songPath);
                String newTrackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                if (newTrackNumber != null) {
                    trackNumber = newTrackNumber;
                }
            } finally {
                retriever.release();
            }
        } catch (Throwable th) {
            if (Log.isLoggable(1)) {
                Log.info(TAG_LOG, "Cannot find metadata from file: " + songPath);
            }
        }
        return trackNumber;
    }

    /**
     * Same as the path version, but the source is opened through the stored context and the uri.
     */
    private String loadTrackFromRetriever(Uri songUri, String trackNumber) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(appContext, songUri);
                String newTrackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
                if (newTrackNumber != null) {
                    trackNumber = newTrackNumber;
                }
            } finally {
                retriever.release();
            }
        } catch (Throwable th) {
            Log.info(TAG_LOG, () -> "Cannot find metadata from uri: " + songUri);
        }
        return trackNumber;
    }

    /**
     * Treats the provider placeholder <unknown> and the text 0 as missing; for a duration this
     * turns 0 into null as well.
     */
    private String removeUnknownString(String string) {
        if("<unknown>".equals(string) || "0".equals(string)){
            return null;
        }
        return string;
    }

    /**
     * Examples: 3/12 gives 3 and 7\10 gives 7, because the part before the separator is returned
     * as is, so 03/12 stays 03. 1005 keeps its last three digits, 005, and then drops leading
     * zeros to 5. 000 becomes 0, since one character is always kept. Null or empty gives null.
     */
    private String standardTrackNumber(String track) {
        if (track == null || track.equals("")) {
            return null;
        }
        if (track.contains("/")) {
            return track.substring(0, track.indexOf("/"));
        } else if (track.contains("\\")) {
            return track.substring(0, track.indexOf("\\"));
        }
        // The provider's track number is the disc's number times 1000 plus the track's: the disc goes
        if (track.length() > 3) {
            track = track.substring(track.length() - 3);
        }
        // skip the leading zeros, keeping at least one character
        int i = 0;
        while (i < track.length() - 1 && track.charAt(i) == '0') {
            i++;
        }
        return track.substring(i);
    }

    /**
     * Tries each genre id in map order, querying its members for a row whose data matches path,
     * and returns the first genre name found. HashMap order is unspecified, so a file in several
     * genres may get any of them; no match gives null.
     */
    private String getGenreFromFileName(String path, HashMap<String, String> genreIndex) {
        Cursor c = null;
        String genre = null;
        for (String key : genreIndex.keySet()) {
            Uri uri = makeGenreUri(key);
            c = appContext.getContentResolver().query(uri,
                    new String[] { MediaStore.Audio.Genres.Members.DATA },
                    MediaStore.Audio.Genres.Members.DATA+" LIKE ?",
                    new String[] { path },
                    null);
            // Cursors without a match are closed inside the loop; the matching one is closed after
            // the break.
            if(c==null || c.getCount()==0){
                if(c!=null && !c.isClosed()){
                    c.close();
                }
                continue;
            }
            genre = genreIndex.get(key);
            break;
        }
        if (c != null && !c.isClosed()){
            c.close();
        }
        return genre;
    }

    /**
     * Builds the members uri as text: the genres table uri, then the genre id, then members.
     */
    private Uri makeGenreUri(String key) {
        String result = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString()+"/"+key+"/members";
        return Uri.parse(result);
    }

    /**
     * Maps genre id to name, both read as strings from columns 0 and 1; a null cursor gives an
     * empty map and therefore no genre.
     */
    private HashMap<String, String> getGenreMap() {
        String [] proj= new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };

        HashMap<String, String> genreIndex = new HashMap<String, String>();
        Cursor genreCursor = appContext.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                proj,
                null,
                null,
                null);
        if (genreCursor != null && genreCursor.moveToFirst()) {
            do {
                String genreName = genreCursor.getString(1);
                genreIndex.put(genreCursor.getString(0), genreName);
            } while (genreCursor.moveToNext());
        }
        if (genreCursor != null && !genreCursor.isClosed()) {
            genreCursor.close();
        }
        return genreIndex;
    }

    /**
     * Examples: /music/song.mp3 gives song, /music/readme gives readme, and /a.b/c gives c because
     * the dot lies before the last slash.
     */
    private String getBasename(String s) {
        int start = s.lastIndexOf('/') + 1;
        int end = s.lastIndexOf('.');
        // names without an extension are kept whole
        return end > start ? s.substring(start, end) : s.substring(start);
    }

    @Override
    public boolean itemExists(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return false;
        }
        if (path.startsWith(FILE_PROTOCOL)) {
            path = path.substring(FILE_PROTOCOL.length());
            File f = new File(path);
            if (!f.exists() || f.isDirectory()) {
                return false;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param suri - thumb cached path
     * @return true if thumb exist locally
     */
    @Override
    public boolean itemExistsByUri(String suri) {
        if (StringUtil.isNullOrEmpty(suri)) {
            return false;
        }

        Uri uri = Uri.parse(suri);
        try {
            AssetFileDescriptor afd = appContext.getContentResolver().openTypedAssetFile(uri, "*/*", null, null);
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Log.error(TAG_LOG, "Cannot close asset file descriptor", e);
                }
                return true;
            }
        }
        catch (Exception x) {
            return false;
        }
        return false;
    }


    /**
     * Resolves a path in three ways: file uris give their path; uris whose path contains vcard
     * give the whole uri text as a file; other uris are queried for the data column. A null
     * context, no row, no data column or any exception gives null.
     */
    public String getFilePathFromUri(@NonNull Uri url) {
        try {
            if(appContext != null) {
                String[] projection = null;
                // Only uris with the file scheme take this branch, and their path part is
                // returned as an absolute path.
                if ("file".equals(url.getScheme())) {
                    // file uris
                    return new File(url.getPath()).getAbsolutePath();
                } else if (url.getPath().contains("vcard")){
                    return new File(url.toString()).getAbsolutePath();
                }  else {
                    Cursor cursor = null;
                    try {
                        // A null projection returns all columns, so the data column is then looked
                        // up by name.
                        cursor = appContext.getContentResolver().query(url, projection, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            // the data column may be missing
                            if (idx != -1) {
                                return cursor.getString(idx);
                            }
                        }
                        return null;
                    } catch (Exception exc) {
                        Log.error(TAG_LOG, "unable to get cursor while trying to query uri and get file path. Uri is " + url, exc);
                        return null;
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception exc) {
            // the path cannot be resolved
        }
        return null;
    }

    /**
     * Multiplies by display density and truncates: 10 dip at density 1.5 gives 15 px, and 3 dip at
     * 1.5 gives 4, from 4.5 truncated.
     */
    public int dipToPx(int dip) {
        return (int)(dip * appContext.getResources().getDisplayMetrics().density);
    }

    public int pxToDip(int pixel) {
        return (int)(pixel * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * MICRO_KIND is used unless both requested sides exceed 96, in which case MINI_KIND is used:
     * 200x150 asks for MINI and 96x200 for MICRO. The platform thumbnail is rescaled, and a null
     * one falls back to the media store.
     */
    private Bitmap getVideoThumbnail(Context context, String videoPath, int resizeWidth,
                                     int resizeHeight) {
        int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
        if (resizeWidth > 96 && resizeHeight > 96) {
            kind = MediaStore.Video.Thumbnails.MINI_KIND;
        }
        if (Log.isLoggable(3)) {
            Log.trace(TAG_LOG, "Try to obtain a video thumbnail with newer API 8 way for file " + videoPath);
        }

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

        if (bitmap == null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot create video thumbnail, back to previous way");
            }
            // the thumbnail cannot be created, so get it using the media store
            return getVideoThumbnailFromMediaStore(context, videoPath, resizeWidth, resizeHeight);
        } else {
            return resizeVideoThumbnail(bitmap, resizeWidth, resizeHeight);
        }
    }

    /**
     * Needs the video to be indexed: its provider id is looked up by exact path, and -1 ends with
     * null. The same size rule as getVideoThumbnail picks the thumbnail kind.
     */
    private Bitmap getVideoThumbnailFromMediaStore(Context context, String videoPath, int resizeWidth,
                                                   int resizeHeight) {
        // Obtain the video thumbnail based on the video id
        Log.debug(TAG_LOG, "Requiring id for video thumbnail " + videoPath);
        long id =
                this.getMediaItemIdFromProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoPath);
        if (-1 == id) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot find id for file " + videoPath);
            }
            return null;
        }
        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Video Media Provider id is " + id);
        }
        int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
        if (resizeWidth > 96 && resizeHeight > 96) {
            kind = MediaStore.Video.Thumbnails.MINI_KIND;
        }
        final Bitmap bitmap =
                MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), id, kind, null);

        if (bitmap == null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Invalid video bitmap, it's null");
            }
            return bitmap;
        } else {
            return resizeVideoThumbnail(bitmap, resizeWidth, resizeHeight);
        }
    }

    /**
     * This method use android {@link MediaStore.Images.Thumbnails} helper to create an image thumbnail.
     * 
     * See {@link MediaStore.Images.Thumbnails#getThumbnail(android.content.ContentResolver, long, int, android.graphics.BitmapFactory.Options)} for further information.
     * 
     * @param context the {@link Context} used to get a content resolver
     * @param videoPath the path of the image file
     * @param resizeWidth image desired width
     * @param resizeHeight image desired height
     * @return the {@link Bitmap} returned by {@link MediaStore.Images.Thumbnails}
     */
    private Bitmap getPictureThumbnailFromMediaStore(Context context, String videoPath, int resizeWidth,
            int resizeHeight) {
        // The parameter named videoPath carries the image path here. MICRO_KIND is always
        // requested whatever size is asked for, and the result is then scaled with
        // resizeVideoThumbnail.
        Log.debug(TAG_LOG, "Requiring id for image thumbnail " + videoPath);
        long id = getMediaItemIdFromProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, videoPath);
        if (-1 == id) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Cannot find id for file " + videoPath);
            }
            return null;
        }

        if (Log.isLoggable(2)) {
            Log.debug(TAG_LOG, "Image Media Provider id is " + id);
        }
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;

        final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, null);

        if (bitmap == null) {
            if (Log.isLoggable(2)) {
                Log.debug(TAG_LOG, "Invalid video bitmap, it's null");
            }
            return bitmap;
        } else {
            return resizeVideoThumbnail(bitmap, resizeWidth, resizeHeight);
        }
    }

    /**
     * Fits the longer side: landscape sources take resizeWidth and a proportional height, while
     * others take resizeHeight and a proportional width. Examples with 200x150: 320x240 becomes
     * 200x150 and 240x320 becomes 112x150. The source bitmap is not recycled, and a scaling
     * exception gives null.
     */
    private Bitmap resizeVideoThumbnail(Bitmap b, int resizeWidth, int resizeHeight) {
        if (b == null) {
            return null;
        }
        int scaledHeight = resizeHeight;
        int scaledWidth = resizeWidth;
        Bitmap tmpBitmap;
        try {
            if (b.getWidth() > b.getHeight()) {
                scaledHeight = b.getHeight() * resizeWidth / b.getWidth();
                scaledWidth = resizeWidth;
            } else {
                scaledHeight = resizeHeight;
                scaledWidth = b.getWidth() * resizeHeight / b.getHeight();
            }
            tmpBitmap =
                    Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, true);
        } catch (Exception e) {
            tmpBitmap = null;
            Log.error(TAG_LOG, "Cannot resize bitmap to new size " + scaledWidth + "x" + scaledHeight, e);
        }
        return tmpBitmap;
    }

    /**
     * The inSampleSize argument serves as the required height in both calculateInSampleSize and
     * scaleBitmap. Example: a 4000x3000 file with 1000 and 750 decodes at sample size 4 to
     * 1000x750, which scaleBitmap keeps at 1000x750. A failed decode returns null, and running out
     * of memory also gives null.
     */
    public Bitmap getScaledImageBitmap(int imageWidth, int inSampleSize, String photoPath) {
        try {


            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first call only fills outWidth and outHeight; its null result is overwritten by
            // the real decode.
            Bitmap bm = BitmapFactory.decodeFile(photoPath, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, imageWidth, inSampleSize);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(photoPath, options);

            if(bm != null) {
                bm = scaleBitmap(bm, imageWidth, inSampleSize);
            }
            return bm;

        } catch (OutOfMemoryError e) {
            Log.error(TAG_LOG, () -> "Cannot scale bitmap", e);
            return null;
        }
    }

    /**
     * Landscape bitmaps are fitted to imageWidth and others to inSampleSize as their height,
     * keeping the aspect ratio with integer division.
     */
    private Bitmap scaleBitmap(Bitmap b, int imageWidth, int inSampleSize) {
        int scaledHeight;
        int scaledWidth;
        if (b.getWidth() > b.getHeight()) {
            scaledWidth = imageWidth;
            scaledHeight = b.getHeight() * imageWidth / b.getWidth();
        }
        else {
            scaledHeight = inSampleSize;
            scaledWidth = b.getWidth() * inSampleSize / b.getHeight();
        }

        return Bitmap.createScaledBitmap(b, scaledWidth, scaledHeight, true);
    }


    /**
     * Doubles while half of the current sampled size still reaches both targets. The test uses >=
     * where resizeImage uses >, so exact halves are taken: 2000x1500 for 1000x750 gives 2.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image 
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        while ((width / inSampleSize) / 2 >= reqWidth && (height / inSampleSize) / 2 >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Counts the faces found in the given image
     *
     * @param imagePath the path of the image
     * @return the number of faces, -1 if the image cannot be checked
     */
    public static int countFaces(String imagePath) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // RGB_565 is the pixel format FaceDetector requires, so it is set before decoding.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            imagePath = StringUtil.removeProtocolFromUrl(imagePath);
            // File.length returns 0 for a missing file, which passes the size check and then fails
            // to decode, giving -1.
            long bytes = new File(imagePath).length();
            // whole megabytes of the file
            long megaBytes = bytes / (1024 * 1024);
            // megaBytes comes from integer division, so the test against 0.7 is true from 1 MB up:
            // a 900 KB file gives 0 and is scanned, while a 1.5 MB file gives 1 and is skipped
            // with -1.
            if (megaBytes > 0.7) {
                Log.trace(TAG_LOG, () -> "Skipping face recognition on large file to avoid memory issue");
                return -1;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
            if (bitmap == null) {
                return -1;
            }
            // FaceDetector needs an even width, so an odd-width image loses its last column: 801
            // pixels wide becomes 800.
            int numofWidth = bitmap.getWidth() % 2;
            if (numofWidth == 1) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight());
            }
            
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            final int MAX_FACES = 10; 
            // Up to 10 faces are searched. Slots that findFaces leaves null are skipped, and only
            // faces with confidence 0.51 or more are counted.
            FaceDetector fd = new FaceDetector(w, h, MAX_FACES);
            FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
            fd.findFaces(bitmap, faces);
            
            int numOfFaces = 0;
            for (FaceDetector.Face face : faces) {
                if (face != null) {
                    double MIN_CONFIDENCE = 0.51;
                    if (face.confidence() >= MIN_CONFIDENCE) {
                        numOfFaces++;
                    }
                }
            }
            return numOfFaces;
        } catch (Exception x) {
            Log.error(TAG_LOG, () -> "Error checking the image for face: return -1", x);
            return -1;
        }
    }






    @Override
    public File getCacheDirectory() {
        return appContext.getCacheDir();
    }


    @Override
    public Uri getUriFromFileProvider(File f) {
        // FileProvider throws IllegalArgumentException for files outside its configured roots. The
        // fallback searches, and may write to, the media store through getContentUri, which can
        // return null.
        String authority = PlatformEnvironment.getFileProviderAuthorityString();
        Uri fileUri;
        try {
            fileUri = FileProvider.getUriForFile(appContext, authority, f);
        } catch (Exception e) {
            Log.info(TAG_LOG, () -> "unable to resolve uri for a file using file provider, got exception " + e + (" ") + e.getMessage() + ", trying using the contentprovider ");
            fileUri = getContentUri(f, appContext);
        }
        return fileUri;
    }

    /**
     * Checks if the system has a removable storage
     * @return an empty Optional or full Optional containing the path of the external sd card if found
     */
    @Override
    public Optional<String> guessRemovableSdCardPath() {
        Optional<String> optionalSdcardPath = Optional.empty();
        // StorageVolume's getVolumeList, getPath and isRemovable are reached by reflection, and a
        // missing method or failed call is logged and gives an empty Optional. The first removable
        // volume wins, and Optional.ofNullable keeps a null path empty.
        final StorageManager storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);

        try {

            // the storage volumes are read through reflection
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            // getVolumeList returns an array, read through java.lang.reflect.Array because its
            // element type is only known at run time.
            Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable) {
                    return Optional.ofNullable(path);
                }
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Error while guessing external sdcard path: ", e);
        }
        return optionalSdcardPath;
    }

    /**
     * Logs whether getFileContentUri resolved a uri and returns its result unchanged, null
     * included.
     */
    private Uri getContentUri(File f, Context context) {
        Uri fileContentUri = getFileContentUri(f, context);
        if (fileContentUri != null) {
            Log.debug(TAG_LOG,() -> "resolved content uri to " +  fileContentUri);
        } else {
            Log.info(TAG_LOG,() -> "unable to resolve content uri for given file, returning null");
        }
        return fileContentUri;
    }

    private Uri getFileContentUri(File file, Context context) {
        Uri contentUri = null;
        // The external volume is tried before the internal one; the first volume yielding a uri
        // ends the search.
        List<String> volumeNames = Arrays.asList("external", "internal");
        for (String volumeName : volumeNames) {
            Uri uri = getUriFromVolume(file, context, volumeName);
            if (uri != null) {
                contentUri = uri;
                break;
            }
        }
        return contentUri;
    }

    /**
     * Finds the file's row in the volume's files table by exact absolute path and returns the
     * table uri plus the id. With no row and an existing file, a new row holding only the path is
     * inserted and the insert's uri returned, so this lookup can add media store entries; a
     * missing file gives null.
     */
    @Nullable
    private Uri getUriFromVolume(File f, Context context, String volume) {
        Uri ret = null;
        String filePath = f.getAbsolutePath();
        Cursor c = context.getContentResolver().query(
                MediaStore.Files.getContentUri(volume),
                new String[]{MediaStore.Images.ImageColumns._ID},
                MediaStore.Images.ImageColumns.DATA + "=? ",
                new String[]{filePath}, null);

        if (c != null && c.moveToFirst()) {
            // The id is read as an int and appended as decimal text.
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
            ret = Uri.withAppendedPath(MediaStore.Files.getContentUri(volume), String.valueOf(id));
        } else {
            if (f.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                ret = context.getContentResolver().insert(
                        MediaStore.Files.getContentUri(volume), values);
            }
        }

        if (c != null) {
            c.close();
        }
        return ret;
    }
}
