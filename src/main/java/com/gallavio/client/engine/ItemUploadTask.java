package com.gallavio.client.engine;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.account.AccountQuota;
import com.gallavio.client.account.AccountQuotaHandler;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;
import com.gallavio.util.Progress;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.BusService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads one item of a metadata table: opens its local content (file path or content URI) and
 * hands it with the item's row to the sync source ({@link ItemContentUploader}), then stores the
 * upload content status the server gave. The error code of a failed run is one of ItemTask's
 * ERROR_CODE_* values; -1 after a successful run.
 */
public class ItemUploadTask extends ItemTask {

    private static final String TAG_LOG = ItemUploadTask.class.getSimpleName();

    protected final Table excludedMetadata;
    protected final Controller controller;
    protected int lastErrorCode = ERROR_CODE_NONE;
    private long uploadContentStatus;

    public ItemUploadTask(Long id, Table metadata, Table excludedMetadata, Controller controller) {
        super(id, metadata);
        this.excludedMetadata = excludedMetadata;
        this.controller = controller;
    }

    /**
     * The item's current row, or null when it is not (any more) in the table.
     */
    public Tuple getItem() {
        return MediaMetadataUtils.retrieveItemTuple(id, metadata);
    }

    /**
     * Runs the upload between a started and a finished UploadTaskMessage.
     */
    @Override
    public void run() {
        BusService.sendMessage(new UploadTaskMessage(UploadTaskMessage.STATUS_STARTED, id, syncSource, ERROR_CODE_NONE, 0));
        try {
            upload();
        } finally {
            BusService.sendMessage(new UploadTaskMessage(UploadTaskMessage.STATUS_FINISHED, id, syncSource, lastErrorCode, uploadContentStatus));
        }
    }

    private void upload() {
        // A run that does not reach the end stays failed.
        lastErrorCode = ERROR_CODE_GENERIC;
        uploadContentStatus = 0;
        if (cancelled) {
            lastErrorCode = ERROR_CODE_CANCELLED;
            return;
        }
        Tuple item = getItem();
        if (item == null) {
            Log.error(TAG_LOG, "Cannot upload item " + id + ": not found");
            lastErrorCode = ERROR_CODE_NOT_FOUND;
            return;
        }
        if (!(syncSource instanceof ItemContentUploader)) {
            Log.error(TAG_LOG, "Cannot upload item " + id + ": its source does not upload");
            return;
        }
        targetSize = MediaMetadataUtils.fixAndGetItemSize(item, metadata);
        lastPercentageCompleted = -1;

        InputStream content = null;
        try {
            content = openContent(item);
            uploadContentStatus = ((ItemContentUploader) syncSource).uploadItem(item, content, this);
            if (cancelled) {
                lastErrorCode = ERROR_CODE_CANCELLED;
                return;
            }
            storeUploadContentStatus(uploadContentStatus);
            new ItemUploadStatusManager().manageItemUploadStatus(id, uploadContentStatus, metadata, excludedMetadata, syncSource);
            lastErrorCode = ERROR_CODE_NONE;
        } catch (ItemContentUploader.ItemUploadException e) {
            Log.error(TAG_LOG, "Upload of item " + id + " refused", e);
            lastErrorCode = cancelled ? ERROR_CODE_CANCELLED : e.getErrorCode();
        } catch (IOException e) {
            Log.error(TAG_LOG, "Upload of item " + id + " failed", e);
            lastErrorCode = cancelled ? ERROR_CODE_CANCELLED : ERROR_CODE_NETWORK;
        } catch (Exception e) {
            Log.error(TAG_LOG, "Upload of item " + id + " failed", e);
            lastErrorCode = cancelled ? ERROR_CODE_CANCELLED : ERROR_CODE_GENERIC;
        } finally {
            if (content != null) {
                try {
                    content.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Called by the uploader with the number of bytes sent so far.
     */
    public void queryProgress(long progress) {
        if (hasListeners()) {
            Progress p = new Progress(progress, targetSize);
            if (p.getPercentage() != lastPercentageCompleted) {
                lastPercentageCompleted = p.getPercentage();
                notifyProgress(p);
            }
        }
    }

    /**
     * Whether an item of this size fits in the free space of the account, as last known. An
     * unknown quota (none asked yet, 0) or an unlimited account lets every item through.
     */
    protected boolean fitsInTheCloud(long size) {
        AccountQuota quota = new AccountQuotaHandler(controller.getConfiguration()).getAccountQuotaWithoutConnection();
        if (quota == null || quota.isUnlimited() || quota.getQuota() <= 0) {
            return true;
        }
        return size <= quota.getFreeSpace();
    }

    /**
     * The flag is read by the uploader, which stops sending.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isFailed() {
        return lastErrorCode != ERROR_CODE_NONE;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    @Override
    public String getId() {
        return getClass().getSimpleName() + " of item " + id;
    }

    private InputStream openContent(Tuple item) throws IOException {
        // The file itself when the phone has it, else what its content URI gives
        String localPath = MediaMetadataUtils.getItemPath(item);
        if (StringUtil.isNotNullNorEmpty(localPath) && new File(localPath).isFile()) {
            return new FileInputStream(localPath);
        }
        String uri = MediaMetadataUtils.getItemUri(item);
        if (StringUtil.isNotNullNorEmpty(uri)) {
            Context context = controller.getConfiguration().getAppContext();
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return in;
        }
        String path = MediaMetadataUtils.getItemPath(item);
        if (StringUtil.isNullOrEmpty(path)) {
            throw new IOException("Item " + id + " has no local content");
        }
        return new FileInputStream(new File(path));
    }

    /**
     * The content is on the server: the status is stored and the content is no longer dirty.
     */
    private void storeUploadContentStatus(long uploadContentStatus) throws IOException {
        try {
            metadata.open();
            Tuple update = metadata.createNewRow(id);
            update.setField(metadata.getColIndexOrThrow("upload_content_status"), uploadContentStatus);
            update.setField(metadata.getColIndexOrThrow("dirty_content"), 0L);
            metadata.update(update);
        } finally {
            try {
                metadata.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
