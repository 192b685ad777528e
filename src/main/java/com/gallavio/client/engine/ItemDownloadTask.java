package com.gallavio.client.engine;

import com.gallavio.client.source.GallavioMediaSyncSource;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.concurrent.ResumableTask;
import com.gallavio.platform.MimeTypeMap;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.sapisync.source.util.DownloadException;
import com.gallavio.sapisync.source.util.HttpDownloader;
import com.gallavio.sapisync.source.util.ResumeException;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SyncException;
import com.gallavio.sync.client.StorageLimitException;
import com.gallavio.util.FileAdapter;
import com.gallavio.util.Log;
import com.gallavio.util.Progress;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * It is responsible for download a single item Download techniques can vary 
 * with support of resuming or others (highly dependent on server). This class
 * expects to do its best to download an item optionally being cancelable and 
 * resumable
 */
public class ItemDownloadTask extends ItemTask implements ResumableTask, HttpDownloader.DownloadListener {

    /**
     * A URL equal to this marker is never requested. It makes download() fail with 1007, which
     * starts a refresh of the metadata.
     */
    static public final String MISSING = "___MISSING___";

    protected String url;
    protected String targetDirectory;
    private final String tempDirectory;
    protected String tempFullName; //Temp file, kept to resume the download
    protected int lastErrorCode;

    private final String fileName; //Only file name, i.e. crazyme.jpg
    protected String fullName; //File with full path: basePath + fileName
    private static final String TAG_LOG = "ItemDownloadTask";

    private HttpDownloader downloader;
    


    public ItemDownloadTask(String url, String fileName, Long itemId, String targetDirectory,
            String tempDirectory, Table metadata) {
        super(itemId, metadata);
        this.url = url;
        this.targetDirectory = targetDirectory;
        this.fileName = fileName;
        this.fullName = getFileFullName(fileName, targetDirectory);

        this.tempDirectory = tempDirectory;
        this.tempFullName = getTempFullName(fileName, tempDirectory);

        
        if (Log.isLoggable(Log.TRACE)) {
            String valuesLog = "itemdownload task with following values : \n" +
                "url: " + url + "\n" +
                "targetDirectory: " + this.targetDirectory + "\n" +
                "fullname: " + this.fullName + "\n" +
                "tempfullname: " + this.tempFullName + "\n";
            Log.trace(TAG_LOG, valuesLog);
        }
    }

    /**
     * A new downloader is made on every download() call, including a retry. Subclasses can
     * override this to supply their own.
     */
    protected HttpDownloader createHttpDownloader() {
        HttpDownloader ret;
        ret = new HttpDownloader();
        return ret;
    }

    /**
     * It is responsible to actually run the download and report possible errors
     */
    public void run() {
        // Starts as a generic failure so that every early return below leaves the task failed.
        // Only a run that gets through the final reset sets -1, which is the single value
        // isFailed() treats as success.
        lastErrorCode = ERROR_CODE_GENERIC;
        refreshItemMetadataIfNeeded();
        try {
            // First attempt to download item
            if (!download()) {
                return;
            }
        } catch (Exception e) {
            boolean mustRetry = false;
            if (Log.isLoggable(Log.ERROR)) {
                Log.error(TAG_LOG, "Cannot download item with error code " + lastErrorCode);
            }
            // Only 1007 gets a second attempt. That code is set for the MISSING marker and for a
            // 403 or 400 answer. The metadata is refreshed and the download is retried exactly
            // once. If the source cannot refresh, the original failure stands.
            if (lastErrorCode == ERROR_CODE_EXPIRED) {
                // Refresh the metadata and retry
                try {
                    if (refreshItemMetadata()) {
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug(TAG_LOG, "Retrying download with refreshed metadata");
                        }
                        // Here mustRetry means the retry succeeded. If the retry fails by
                        // returning false, it keeps the code it set. If it throws, the catch below
                        // logs it and the task stays failed.
                        mustRetry = download();
                    }
                } catch (Throwable ex) {
                    Log.error(TAG_LOG, "Cannot retry to download item", ex);
                }
            }
            if (mustRetry == false) {
                return;
            }
        }
        //Reset the error code in case of success
        lastErrorCode = ERROR_CODE_NONE;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFailed() {
        return lastErrorCode != ERROR_CODE_NONE;
    }

    /**
     * Gets an instance of a DownloadTaskMessage or subclass. Subclasses should
     * override this if they create other kind of download task messages
     * @param status
     */
    protected DownloadTaskMessage getDownloadTaskMessage(int status) {
        return new DownloadTaskMessage(status, this);
    }

    /**
     * Status codes sent on the bus are 0 for scheduled, 1 for started, 2 for restarted and 3 for
     * completed. Only the completed message carries the error code, and -1 there means success.
     */
    public void onTaskScheduled() {
        DownloadTaskMessage message = getDownloadTaskMessage(0);
        message.setItemId(id);
        message.setFullName(fullName);
        message.setItemSource(syncSource);
        BusService.sendMessage(message);
    }

    public void onTaskStarted() {
        DownloadTaskMessage message = getDownloadTaskMessage(1);
        message.setItemId(id);
        message.setFullName(fullName);
        message.setItemSource(syncSource);
        BusService.sendMessage(message);
    }

    public void onTaskRestarted() {
        DownloadTaskMessage message = getDownloadTaskMessage(2);
        message.setItemId(id);
        message.setFullName(fullName);
        message.setItemSource(syncSource);
        BusService.sendMessage(message);
    }

    public void onTaskCompleted() {
        DownloadTaskMessage message = getDownloadTaskMessage(3);
        message.setItemId(id);
        message.setFullName(fullName);
        message.setErrorCode(lastErrorCode);
        message.setItemSource(syncSource);
        BusService.sendMessage(message);
    }

    /**
     * The flag is set before taking the lock, so download() sees it at its next check even while
     * this thread waits for the lock. A second call returns at once.
     */
    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;

        synchronized (lock) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Cancelling current download task");
            }
            if (downloader != null) {
                downloader.cancelCurrentDownload();
            }
        }
    }

    /**
     * Resuming just runs the task again. The partial temp file makes download() continue from
     * where it stopped.
     */
    public void resume() {
        run();
    }

    /**
     *
     * @return returns a readable representation for this download
     */
    @Override
    public String toString() {
        return getId();
    }

    /**
     * Returns an identifier for this download task, we can't use itemId as could
     * be used by more than one task
     */
    public String getId() {
        // The item id alone is not unique because several tasks may serve one item, so the source
        // URL and the target path are included.
        StringBuffer sb = new StringBuffer(getClass().getSimpleName() + " from ");
        sb.append(url).append(" to ").append(fullName);
        return sb.toString();
    }

    /**
     * An empty URL is fetched from the source before the first attempt. The result of that fetch
     * is not checked here.
     */
    protected void refreshItemMetadataIfNeeded() {
        if (StringUtil.isNullOrEmpty(url)) {
            refreshItemMetadata();
        }
    }

    /**
     * Returns false when the source cannot refresh, and in that case the URL is left as it is.
     * Otherwise the URL is replaced by the refreshed "item_remote_url" value.
     */
    protected boolean refreshItemMetadata() {
        if(syncSource instanceof ItemMetadataRefresher) {
            ItemMetadataRefresher itemMetadataRefresher = (ItemMetadataRefresher)syncSource;
            Tuple itemTuple = MediaMetadataUtils.retrieveItemTuple(this.id, metadata);
            itemTuple = itemMetadataRefresher.refreshItemMetadata(itemTuple);
            url = itemTuple.getStringField(metadata.getColIndexOrThrow("item_remote_url"));
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Refreshed URL = " + url);
            }
            return true;
        } else {
            return false;
        }
    }
    /**
     * Actually perform the download. Return true if download is successful. Otherwise false
     * @return true if download is successful
     */
    protected boolean download() throws Exception {
        if (cancelled) {
            if (Log.isLoggable(Log.INFO)) {
                Log.info(TAG_LOG, "Download got cancelled");
            }
            lastErrorCode = ERROR_CODE_CANCELLED;
            return false;
        }

        // The MISSING marker stands in for a URL that cannot be used as it is. This throw is
        // outside the try below, so the 1007 set here reaches run() unchanged and triggers the
        // refresh and retry.
        if (MISSING.equals(url)) {
            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Special marker \"" + MISSING + "\" was found");
            }
            // The remote URL was annulled by a removal of local file
            // We try restoring by refreshing the metadata again
            lastErrorCode = ERROR_CODE_EXPIRED;
            throw new DownloadException("Remote URL must be restored after local removal",
                    0, HttpURLConnection.HTTP_FORBIDDEN);
        }
        if (Log.isLoggable(Log.INFO)) {
            Log.info(TAG_LOG, "Start downloading component for id " + id + " at " + StringUtil.hideSensitiveDataInUrl(url));
        }

        // Make sure the target directory exists
        FileAdapter baseDirFileAdapter = null;
        try {
            baseDirFileAdapter = new FileAdapter(targetDirectory);
            if (!baseDirFileAdapter.exists()) {
                baseDirFileAdapter.makeDirectory();
            }
        } catch (IOException ioe) {
            Log.error(TAG_LOG, "Problem in checking or creating base directory " + targetDirectory, ioe);
            lastErrorCode = ERROR_CODE_GENERIC;
            throw new DownloadException("Failed to create base directory", 0, 0);
        }


        FileAdapter downloadFile = null;
        OutputStream out = null;
        try {
            // We need to grant the storage space *before* the real download
            // takes place.

            Tuple itemTuple = MediaMetadataUtils.retrieveItemTuple(this.id, metadata);
            // Without the metadata row there is neither an expected size nor a row to update, so
            // the task gives up before touching the network.
            if (itemTuple == null) {
                Log.error(TAG_LOG, "Cannot open metadata table, item not found " + this.id);
                throw new SyncException(400, "Cannot download remote item (metadata access failure)");
            }

            if (this.syncSource instanceof GallavioMediaSyncSource) {
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG, "This is a Gallavio media sync source");
                }
                GallavioMediaSyncSource mediaSyncSource = (GallavioMediaSyncSource) this.syncSource;
                long expectedFileSize = itemTuple.getLongField(itemTuple.getColIndexOrThrow("size"));
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG, "Expected (or assumed) file size: " + expectedFileSize);

                }
                try {
                    // Space is reserved from the size in the metadata before any byte is written.
                    // On StorageLimitException the code is 1008. Whether the task stops depends on
                    // stopsDownloadAtStorageLimit(). If the download continues and succeeds, run()
                    // still resets the code to -1.
                    mediaSyncSource.grantStorageSpaceFor(expectedFileSize, targetDirectory);
                } catch (StorageLimitException ex) {
                    lastErrorCode = ERROR_CODE_DEVICE_FULL;
                    if (stopsDownloadAtStorageLimit()) {
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug(TAG_LOG, "Download has to be stopped because of local storage limit");
                        }
                        return false;
                    } else {
                        if (Log.isLoggable(Log.DEBUG)) {
                            Log.debug(TAG_LOG, "Download attempt continues notwithstanding local storage limit");
                        }
                    }
                }

            } else {
                Log.debug(TAG_LOG, "This is not a gallavio media sync source");
            }

            // The temp file survives between runs because its name is fixed per item. Its current
            // length is the resume offset. For example, 4096 bytes already on disk makes the
            // request start at byte 4096.
            downloadFile = new FileAdapter(tempFullName);
            long downloadedBytes = 0;
            if (downloadFile.exists()) {
                downloadedBytes = downloadFile.getSize();
            }

            // A cancel that arrives before the downloader exists cannot stop it, so the flag is
            // checked again here. It is checked once more after the transfer ends.
            if (cancelled) {
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "Download got cancelled");
                }
                lastErrorCode = ERROR_CODE_CANCELLED;
                return false;
            }
            // The downloader is created under lock so that cancel() can stop it
            synchronized (lock) {
                downloader = createHttpDownloader();
            }
            downloader.setDownloadListener(this);

            try {
                // Opened in append mode so that resumed bytes land after the ones already saved.
                out = downloadFile.openOutputStream(true);
            } catch (IOException ioe) {
                Log.error(TAG_LOG, "Unable to open stream on device", ioe);
                throw new DownloadException("Unable to open stream on device", 0, 2);
            }

            // Download the file. If downloadedBytes is zero, it means that
            // we could not yet determine the size, and most likely we are
            // starting now or from zero, otherwise it means that for sure
            // we can access something on the device, and we try to resume.
            if (downloadedBytes == 0) {
                downloader.download(url, out);
            } else {
                try {
                    downloader.resume(url, out, downloadedBytes);
                } catch (ResumeException re) {
                    // The resume of the download may not be supported.
                    // In this case we attempt a new download from scratch
                    // before aborting the download
                    try {
                        out.close();
                    } catch (IOException ioe) {
                        //ignore
                    }

                    // A 403 during resume is rethrown instead of restarting. It is mapped to 1007
                    // below, so run() can fetch a fresh URL first.
                    if (re.getHttpError() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // But first check if the reason of the failure is a 403 because
                        // we lack of proper credentials
                        throw new DownloadException("Cannot resume download because url is forbidden", downloadedBytes,
                                HttpURLConnection.HTTP_FORBIDDEN);
                    } else {
                        // Reopened without the append flag, so this is a new download from scratch
                        // after the server refused to resume.
                        out = downloadFile.openOutputStream();
                        downloader.download(url, out);
                    }
                }
            }

            // Closed before the size check and the rename so the file is complete on disk. The
            // finally block closes it again and ignores any error.
            downloadFile.close();
            if (!cancelled) {
                // In case we need to check for corrupted file, this may be
                // the proper time.
                if (isDownloadedFileCorrupted(itemTuple)) {
                    return false;
                }
                if (!handleTempFile(itemTuple, tempFullName)) {
                    Log.error(TAG_LOG, "Failed handle temp file: " + tempFullName);
                    lastErrorCode = ERROR_CODE_DEVICE_STORAGE_ERROR;
                    // Restore the item to its remote state
                    MediaMetadataUtils.restoreItemToRemote(itemTuple, metadata);
                    return false;
                }
                downloadFile = new FileAdapter(fullName);
                downloadCompleted();
            } else {
                if (Log.isLoggable(Log.INFO)) {
                    Log.info(TAG_LOG, "Download got cancelled");
                }
                lastErrorCode = ERROR_CODE_CANCELLED;
                return false;
            }
        } catch (DownloadException de) {
            Log.error(TAG_LOG, "Download failed", de);
            // set the correct errorCode according to DownloadException received.
            if (de.getCode() == HttpURLConnection.HTTP_FORBIDDEN || de.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                lastErrorCode = ERROR_CODE_EXPIRED;
            } else if (de.getCode() == 2) {
                lastErrorCode = ERROR_CODE_GENERIC;
            } else if (de.getCode() == 1) {
                lastErrorCode = ERROR_CODE_CANCELLED;
            } else if (de.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                lastErrorCode = ERROR_CODE_NOT_FOUND;
            } else {
                lastErrorCode = ERROR_CODE_NETWORK;
            }
            throw de;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ioe) {
                    //ignore
                }
            }
            if (downloadFile != null) {
                try {
                    downloadFile.close();
                } catch (Exception ioe) {
                    //ignore
                }
            }
        }
        return true;
    }


    /**
     * Handles the downloaded temp file. In some cases some operations (like rename the file) must
     * be executed in other steps than download step.
     * @param metadata the metadata of downloaded file
     * @param tempFullPath the path of temporary file
     * @return true if operation has success false otherwise
     */
    protected boolean handleTempFile(Tuple metadata, String tempFullPath) throws IOException {
        if (!renameTempFile(tempFullPath)) {
            Log.error(TAG_LOG, "Failed rename file: " + tempFullPath + " to final" + fullName);
            return false;
        }
        updateMetadataTable(metadata, fullName, null);
        return true;
    }

    /**
     * Update the metadata table removing the informations about item in "pending transfer" status and adding
     * values for fullpath file and uri
     * @param itemTuple
     * @param fullPath
     * @param uri
     * @throws SyncException
     */
    protected void updateMetadataTable(Tuple itemTuple, String fullPath, String uri) {
        try {
            metadata.open();
            // The new row carries only the fields set below, keyed by this item id, so the update
            // changes just those columns.
            Tuple updateTuple = metadata.createNewRow(this.id);
            // "owner" is read only if the tuple has that column. A missing column counts as no
            // owner.
            String owner = itemTuple.containsColumn("owner") ?
                itemTuple.getStringFieldOrNullIfUndefined(itemTuple.getColIndexOrThrow("owner")) : null;
            // If this is a OneMediaHub, Dropbox or owned item then we also store here the item path
            if ((uri == null) &&
                (MediaMetadataUtils.isOneMediaHubItem(itemTuple) || 
                 MediaMetadataUtils.isDropboxItem(itemTuple)     ||
                 owner != null)) {
                updateTuple.setField(metadata.getColIndexOrThrow("item_path"), "file://" + fullPath);

                // We also set the native_folder_name always equal to the
                // name taken from the parent folder
                File itemFolder = (new File(fullPath)).getParentFile();
                String folderName = itemFolder.getName();
                updateTuple.setField(metadata.getColIndexOrThrow("native_folder_name"), folderName);
            }

            if (uri != null) {
                // Set the proper value for the item URI
                updateTuple.setField(metadata.getColIndexOrThrow("item_uri"), uri);
            }

            // Reset the remote dirty flag to mark that the item was downloaded
            updateTuple.setField(metadata.getColIndexOrThrow("item_remote_dirty"), 0L);


            // update Mime type
            boolean emptyMime = StringUtil.isNullOrEmpty(itemTuple.getStringFieldOrNullIfUndefined(itemTuple.getColIndexOrThrow("mime")));
            // An empty mime type is derived from the extension of the final name. For example,
            // "a.jpg" gives the extension "jpg".
            if (emptyMime) {
                MimeTypeMap mimeTypeMap = PlatformFactory.createMimeTypeMap();
                String fileExt = mimeTypeMap.getFileExtensionFromUrl(fullName);
                String mime = mimeTypeMap.getMimeTypeFromExtension(fileExt);
                updateTuple.setField(updateTuple.getColIndexOrThrow("mime"), mime);
            }

            metadata.update(updateTuple);

        } catch (Exception ex) {
            // Any failure here is turned into SyncException 400. The table is closed in every
            // case.
            Log.error(TAG_LOG, "Cannot update metadata table, this item has failed and cannot be resumed", ex);
            throw new SyncException(400, "Cannot download remote item (metadata update failure)");
        } finally {
            if (metadata != null) {
                try {
                    metadata.close();
                } catch (Exception e) {
                    // Not a big deal
                }
            }
        }
    }

    /**
     * Check if the downloaded file is corrupted. The method is called after the download has
     * completed (but before the downloaded file is moved to the location where it was expected
     * to be). Returns true if the temp file is smaller than the expected size.
     * @param itemTuple
     */
    protected boolean isDownloadedFileCorrupted(Tuple itemTuple) {
        // Only a file shorter than the "size" column counts as corrupted. A longer one is
        // accepted. With size 5000 and 4096 bytes on disk, this returns true and sets 1000.
        File tempFile = new File(tempFullName);
        long fileSize = tempFile.length();
        long expectedFileSize = itemTuple.getLongField(itemTuple.getColIndexOrThrow("size"));
        if (fileSize < expectedFileSize) {
            Log.error(TAG_LOG, "Downloaded failed. File size is wrong: tempFileSize=" + fileSize + " expectedFileSize=" + expectedFileSize);
            // update the correct lastErrorCode.
            lastErrorCode = ERROR_CODE_GENERIC;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gets full file name using the given directory as base path
     */
    private String getFileFullName(String fileName, String directoryPath) {
        // A directory that already ends with the separator is not given a second one. For example,
        // "/sdcard/Pictures" plus "a.jpg" gives "/sdcard/Pictures/a.jpg".
        StringBuffer sb = new StringBuffer(directoryPath);
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "get file full name from " + fileName + " directory: " + directoryPath);
        }
        String fileSeparator = String.valueOf(FileAdapter.getFileSeparator());
        if (directoryPath != null && !directoryPath.endsWith(fileSeparator)) {
            sb.append(fileSeparator);
        }
        sb.append(fileName);
        return sb.toString();

    }

    /**
     * Returns a full file name for a temp file keeping the download information (when to resume)
     * @param fileName
     */
    private String getTempFullName(String fileName, String directoryPath) {
        // For example, with "/tmp", "a.jpg" and id 42 this gives "/tmp/a.jpg.42.part__" (assuming
        // "/" as separator). The id keeps items that share a file name from sharing a partial
        // file.
        StringBuffer sb = new StringBuffer(directoryPath);
        String fileSeparator = String.valueOf(FileAdapter.getFileSeparator());
        //if ! ends with dir fileSeparator add
        if (!directoryPath.endsWith(fileSeparator)) {
            sb.append(fileSeparator);
        }
        sb.append(fileName);
        sb.append(".").append(this.id).append(".part__");
        return sb.toString();
    }

    boolean renameTempFile(String tempFileFullName) throws IOException {

        if(Log.isLoggable(Log.DEBUG)) {
            Log.debug(TAG_LOG, "Renaming " + tempFileFullName + " to " + fullName +
                    " check if them belong to the same storage: " +
                    PlatformFactory.createFileSystemInfo().belongToSameStorage(tempFileFullName, fullName));
        }

        //If they belong to two different file systems or rename failed, let's move the file
        //through a copy
        if(!PlatformFactory.createFileSystemInfo().belongToSameStorage(tempFileFullName, fullName)) {
            return renameThroughCopy(tempFileFullName, fullName);
        }

        FileAdapter fileAdapter = new FileAdapter(tempFileFullName);
        if (!fileAdapter.exists()) {
            Log.error(TAG_LOG, "Cannot rename missing file");
            return false;
        }
        FileAdapter fileAdapterTarget = new FileAdapter(fullName);
        if (fileAdapterTarget.exists()) {
            Log.info(TAG_LOG, "Rename may fail as target file already exists " + fullName);
        }
        boolean ret = fileAdapter.rename(fullName);
        if(ret == true) {
            return true;
        } else{
            //If rename failed let's try to move the file through a copy
            Log.info(TAG_LOG, "failed rename, we try to rename trough a copy");
            return renameThroughCopy(tempFileFullName, fullName);
        }
    }

    //This method is used to move the temp file to its final location when
    //a plain rename cannot be used.
    //The file is copied to a hidden file next to the target, which is then
    //renamed, so that a partial copy never shows up under the final name.
    private boolean renameThroughCopy(String tempFileFullName, String fullName) {
        try{
            if(Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Copying "  + tempFileFullName + " to " + fullName);
            }
            String hiddenNameOut = getHiddenFilePath(fullName);

            FileAdapter inFile = new FileAdapter(tempFileFullName);
            FileAdapter outFile = new FileAdapter(hiddenNameOut);

            InputStream  inputStream = inFile.openInputStream();
            OutputStream outputStream = null;
            try {
                outputStream = outFile.openOutputStream();

                // Copies in 1024-byte blocks until read returns 0 or -1. Any exception makes the move
                // report false.
                byte[] temp = new byte[1024];
                int blockReaded = 0;
                while((blockReaded = inputStream.read(temp)) > 0) {
                    outputStream.write(temp, 0, blockReaded);
                }
            } finally {
                try {
                    inputStream.close();
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }

            //Now rename the hidden file to not hidden
            if (!outFile.rename(fullName)) {
                Log.error(TAG_LOG, "Failed to rename copied file to " + fullName);
                return false;
            }

            //Remove old temp file
            inFile.delete();

            return true;
        } catch(Exception e) {
            Log.error(TAG_LOG, "Failed to rename file through copy", e);
            return false;
        }
    }

    private String getHiddenFilePath(String fileFullName) {
            // For example, "/sdcard/Pictures/a.jpg" becomes "/sdcard/Pictures/.a.jpg". A name with
            // no separator throws here, and renameThroughCopy then returns false.
            int lastSlash = fileFullName.lastIndexOf(FileAdapter.getFileSeparator());
            String filePath = fileFullName.substring(0, lastSlash);
            String fileName = fileFullName.substring(lastSlash + 1);
            String hiddenFileName = "." + fileName;
            return filePath + FileAdapter.getFileSeparator() + hiddenFileName;
    }
    
    /**
     * Callback called when the download has completed
     */
    protected void downloadCompleted() {
        if (Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "downloadCompleted");
        }
    }

    /**
     * Called when the download is complete
     * @param totalSize
     */
    public void downloadEnded(long totalSize) {
        if (hasListeners()) {
            // The final report uses the total actually received against the announced target size.
            notifyProgress(new Progress(totalSize, targetSize));
        }
    }

    /**
     * Called when a certain quantity has been downloaded
     * @param bytesDownloaded
     */
    public void downloadProgress(long bytesDownloaded) {
        if (hasListeners()) {
            // Check if actually percentage has changed, to avoid reporting
            // duplicated progress
            Progress progress = new Progress(bytesDownloaded, targetSize);
            // Progress is reported only when the percentage changes, so many small chunks inside
            // the same percent send a single notification.
            if (progress.getPercentage() != lastPercentageCompleted) {
                lastPercentageCompleted = progress.getPercentage();
                notifyProgress(progress);
            }
        }
    }

    /**
     * Called when the download is about to begin
     * @param size the expected download size, or -1 if unknown
     */
    public void downloadStarted(long size) {
        //Size of media is provided if known
        if (size != -1L) {
            //Store value for progress reporting
            this.targetSize = size;
        }
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTargetDirectory() {
        return targetDirectory;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    /**
     * Indicates if, in case of a storage limit, the download must be stopped
     * for this task. The default implementation always returns true;
     * subclasses may want to override this method to return false if they want
     * the task to try to perform the download even with a storage limit.
     */
    protected boolean stopsDownloadAtStorageLimit() {
        // When this returns false, the download goes on after a storage limit with 1008 recorded.
        return true;
    }

    public boolean suspend() {
        // Download tasks cannot be gracefully suspended, so we always
        // return false
        return false;
    }
}
