/*
 * Fetches one metadata row's content into a temp directory and then moves it to a target directory
 * under a name that subclasses compose. download() creates the target directory, calls
 * downloadToTempDirectory, then renames the temp file and reports the final path through
 * updateLocalPath. The temp step resumes an existing partial file when allowed. On HTTP 400 or
 * 403, and when no URL is available, it refreshes the item's metadata once and starts again. The
 * metadataRefreshed flag is shared across these recursive calls and is reset at the start of each
 * download(). When the two paths are on different storage, or when a plain rename fails, the move
 * is done by copying to a hidden sibling file and renaming that copy.
 */
package com.gallavio.client.engine;

import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.source.util.DownloadException;
import com.gallavio.sapisync.source.util.HttpDownloader;
import com.gallavio.sapisync.source.util.ResumeException;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ItemDownloader {

    private static final String TAG_LOG = ItemDownloader.class.getSimpleName();

    protected final Table metadata;
    protected final String tempDirectory;
    protected final String targetDirectory;
    protected final ItemMetadataRefresher itemMetadataRefresher;

    /**
     * Not final because refreshItemMetadata replaces it with the refreshed tuple. getItemUrl and
     * the name helpers then read the new row.
     */
    protected Tuple item;

    /**
     * Limits metadata refresh to once per download() call, which stops refreshItemMetadataAndRetry
     * from recursing without end.
     */
    protected boolean metadataRefreshed = false;

    public ItemDownloader(Tuple item, Table metadata, String tempDirectory, String targetDirectory, ItemMetadataRefresher itemMetadataRefresher) {
        this.item = item;
        this.metadata = metadata;
        this.tempDirectory = tempDirectory;
        this.targetDirectory = targetDirectory;
        this.itemMetadataRefresher = itemMetadataRefresher;
    }

    /**
     * Returns true when the directory already existed or was created. Returns false only when
     * FileAdapter throws an IOException.
     */
    protected boolean ensureDirectoryExists(String dir) {
        try {
            FileAdapter targetDir = new FileAdapter(dir);
            if (!targetDir.exists()) {
                targetDir.makeDirectory();
            }
            return true;
        } catch (IOException ex) {
            Log.error(TAG_LOG, "Failed to create directory: " + dir, ex);
            return false;
        }
    }

    /**
     * Download the item to a temp directory
     * @return The file adapter of the downloaded item
     */
    protected FileAdapter downloadToTempDirectory() {
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Downloading item to temp directory: " + tempDirectory);
        }

        if (!ensureDirectoryExists(tempDirectory)) {
            Log.error(TAG_LOG, "Temp directory doesn't exist, giving up");
            return null;
        }

        if (item == null) {
            Log.error(TAG_LOG, "Item is null, returning null file adapter");
            return null;
        }

        // A missing URL counts as stale metadata. The method refreshes and recurses at most once,
        // then returns null.
        String itemPreviewUrl = getItemUrl();
        if (itemPreviewUrl == null) {
            if (Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "Item preview url is missing, refreshing metadata");
            }
            return refreshItemMetadataAndRetry();
        }
        OutputStream os = null;
        try {
            String tempFileName = composeTempFileName();
            FileAdapter tmpImg = getTempFile(tempFileName, getItemId(), tempDirectory);
            long offset = 0;
            // The existing partial file's size becomes the resume offset, and the stream appends.
            // If supportsResume is false, the stream is opened without append, so a fresh download
            // starts from byte 0.
            if (tmpImg.exists() && supportsResume()) {
                offset = tmpImg.getSize();
                os = tmpImg.openOutputStream(true);
            } else {
                os = tmpImg.openOutputStream(false);
            }
            HttpDownloader downloader = createHttpDownloader();
            if (offset == 0) {
                downloader.download(itemPreviewUrl, os);
            } else {
                try {
                    if (Log.isLoggable(Log.INFO)) {
                        Log.info(TAG_LOG, "Temporary file already exist, resuming download from byte " + offset);
                    }
                    downloader.resume(itemPreviewUrl, os, offset);
                } catch (ResumeException ex) {
                    // The append stream is closed before either fallback. The refresh path then
                    // opens its own stream in the recursive call.
                    try {
                        os.close();
                    } catch (IOException closeEx) {
                        // ignored
                    }
                    // A 400 or 403 on resume is handled the same way as on a fresh download:
                    // metadata is refreshed and the whole temp step is retried once.
                    if (ex.getHttpError() == 403 || ex.getHttpError() == 400) {
                        Log.error(TAG_LOG, "Failed to resume download due to " + ex.getHttpError() + " error");
                        return refreshItemMetadataAndRetry();
                    } else {
                        // Resume is not possible, download the whole item again
                        os = tmpImg.openOutputStream();
                        downloader.download(itemPreviewUrl, os);
                    }
                }
            }
            return tmpImg;
        } catch (DownloadException ex) {
            // Other download codes, and all IOExceptions, end in null with no retry.
            if (ex.getCode() == 403 || ex.getCode() == 400) {
                Log.error(TAG_LOG, "Failed to download item to temp directory due to " + ex.getCode() + " error. Refreshing metadata and the request will be retried", ex);
                return refreshItemMetadataAndRetry();
            }
            Log.error(TAG_LOG, "Failed to download item to temp directory", ex);
            return null;
        } catch (IOException ex) {
            Log.error(TAG_LOG, "Failed to download item to temp directory", ex);
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    // ignored
                }
            }
        }
    }

    /**
     * Assumes the tuple's key is a Long. Any other key type fails with a ClassCastException.
     */
    protected Long getItemId() {
        return (Long)item.getKey();
    }

    protected String getItemName() {
        return item.getStringFieldOrNullIfUndefined(item.getColIndexOrThrow("name"));
    }

    /**
     * For item 42, this gives "thumb_preview_42_v12.jpg". The temp variant below gives
     * "thumb_preview_42_v12.part__".
     */
    protected String composePreviewFileName() {
        return new StringBuffer().append("thumb_preview").append("_").append(getItemId())
                .append("_v").append("12").append(".jpg").toString();
    }

    protected String composePreviewTempFileName() {
        return new StringBuffer().append("thumb_preview").append("_").append(getItemId())
                .append("_v").append("12").append(".part__").toString();
    }

    /**
     * For an item named "beach.jpg" with id 42, this gives "beach.jpg.42.part__". The id keeps
     * temp files unique when two items share a name.
     */
    protected String composeFullTempFileName() {
        return new StringBuffer().append(getItemName()).append(".").append(getItemId()).append(".part__").toString();
    }

    /**
     * Adds a slash only when the path lacks one. For example, "/sdcard/Pictures" and "a.jpg" give
     * "/sdcard/Pictures/a.jpg".
     */
    protected String getFileFullName(String simpleName, String path) {
        StringBuffer tmpImgName = new StringBuffer(path);
        if (path != null && !path.endsWith("/")) {
            tmpImgName.append("/");
        }
        tmpImgName.append(simpleName);
        return tmpImgName.toString();
    }

    protected HttpDownloader createHttpDownloader() {
        return new HttpDownloader();
    }

    protected void refreshItemMetadata() {
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Refreshing item metadata");
        }
        // Without a refresher the item stays unchanged, so the retry that follows uses the same
        // data again.
        if (itemMetadataRefresher != null) {
            item = itemMetadataRefresher.refreshItemMetadata(item, false);
        } else {
            Log.error(TAG_LOG, "Cannot refresh metadata, itemMetadataRefresher is null");
        }
    }

    /**
     * Puts a dot before the last path segment. For example, "/a/b/photo.jpg" becomes
     * "/a/b/.photo.jpg".
     */
    protected String getHiddenFilePath(String originalPath) {
        int lastSeparatorIndex = originalPath.lastIndexOf(FileAdapter.getFileSeparator());
        String parentFolderFullPath = originalPath.substring(0, lastSeparatorIndex);
        String hiddenFileName = "." + originalPath.substring(lastSeparatorIndex + 1);
        return parentFolderFullPath + FileAdapter.getFileSeparator() + hiddenFileName;
    }

    protected FileAdapter getTempFile(String fileName, Long itemId, String tempDirectory) {
        StringBuffer localTmpImageFilePath = new StringBuffer(tempDirectory);
        if (!tempDirectory.endsWith("/")) {
            localTmpImageFilePath.append("/");
        }
        localTmpImageFilePath.append(fileName);
        return new FileAdapter(localTmpImageFilePath.toString());
    }

    /**
     * Files on different storage are always copied. On the same storage a plain rename is tried
     * first, and the copy path is the fallback. An existing target is only logged, not removed.
     */
    protected boolean renameTempFile(FileAdapter fromFile, FileAdapter toFile) {
        if (Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Renaming " + fromFile.getPath() + " to " + toFile.getPath() + " check if them belong to the same storage: "
                    + PlatformFactory.createFileSystemInfo().belongToSameStorage(fromFile.getPath(), toFile.getPath()));
        }

        try {
            if (!PlatformFactory.createFileSystemInfo().belongToSameStorage(fromFile.getPath(), toFile.getPath())) {
                return renameThroughCopy(fromFile.getPath(), toFile.getPath());
            } else {
                // This check runs only on the same-storage branch. On the copy branch, a missing
                // source surfaces as an exception inside renameThroughCopy.
                if (!fromFile.exists()) {
                    Log.error(TAG_LOG, "Cannot rename missing file");
                    return false;
                }

                if (toFile.exists()) {
                    Log.info(TAG_LOG, "Rename may fail as target file already exists " + toFile.getName());
                }

                if(fromFile.rename(toFile.getPath())) {
                    return true;
                } else { // The invocation of rename has failed. We try a different strategy
                    Log.info(TAG_LOG, "failed rename, we try to rename trough a copy");
                    return renameThroughCopy(fromFile.getPath(), toFile.getPath());
                }
            }
        } catch (IOException ex) {
            Log.error(TAG_LOG, "Failed to rename temp file", ex);
            return false;
        }
    }

    /**
     * The data is written under the hidden sibling name, and the final name appears only through
     * the rename after the whole copy has finished. Any exception, including a failed read or
     * write, returns false.
     */
    private boolean renameThroughCopy(String fromPath, String toPath) {
        InputStream is = null;
        OutputStream os = null;
        try {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Copying " + fromPath + " to " + toPath);
            }

            String hiddenPath = getHiddenFilePath(toPath);

            FileAdapter from = new FileAdapter(fromPath);
            FileAdapter to = new FileAdapter(hiddenPath);

            is = from.openInputStream();
            os = to.openOutputStream();

            byte[] buffer = new byte[1024];
            int count = 0;
            // Reads 1024 bytes at a time. The loop ends when read returns 0 or -1.
            while ((count = is.read(buffer)) > 0) {
                os.write(buffer, 0, count);
            }

            // The streams are closed here so the copy is complete before the rename. The finally
            // block closes them a second time with errors ignored.
            is.close();
            os.close();

            if (!to.rename(toPath)) {
                Log.error(TAG_LOG, "Failed to rename copied file to " + toPath);
                return false;
            }
            // The source is deleted only after the rename succeeds. On any earlier failure it
            // stays in place.
            from.delete();
            return true;
        } catch (Exception ex) {
            Log.error(TAG_LOG, "Failed to rename file through copy", ex);
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeEx) {
                    // ignored
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException closeEx) {
                    // ignored
                }
            }
        }
    }

    protected abstract String getItemUrl();
    protected abstract String composeFileName();
    protected abstract String composeTempFileName();
    protected abstract void updateLocalPath(String fullItemPath);

    /**
     * The flag is set before the recursive call, so a second 400, 403 or missing URL in the retry
     * returns null instead of refreshing again.
     */
    protected FileAdapter refreshItemMetadataAndRetry() {
        if (metadataRefreshed) {
            // The metadata was already refreshed. We don't risk going into an infinite loop, just return
            return null;
        }
        refreshItemMetadata();
        metadataRefreshed = true;
        return downloadToTempDirectory();
    }

    protected boolean supportsResume() {
        return true;
    }

    public String download() {
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Downloading item");
        }

        if (!ensureDirectoryExists(targetDirectory)) {
            Log.error(TAG_LOG, "Target directory doesn't exist, giving up");
            return null;
        }

        // Reset here so each download() call gets its own single metadata refresh.
        metadataRefreshed = false;
        FileAdapter localTempImageFile = downloadToTempDirectory();
        if (localTempImageFile == null) {
            return null;
        } else {
            String imgName = composeFileName();
            String fullLocalImageFileName = getFileFullName(imgName, targetDirectory);
            FileAdapter localImageFile = new FileAdapter(fullLocalImageFileName);
            // The final name is composed only after a successful temp download, so it can reflect
            // metadata refreshed during that step. updateLocalPath is called only when the rename
            // succeeds.
            if (renameTempFile(localTempImageFile, localImageFile)) {
                updateLocalPath(localImageFile.getPath());
                return localImageFile.getPath();
            } else {
                return null;
            }
        }
    }
}
