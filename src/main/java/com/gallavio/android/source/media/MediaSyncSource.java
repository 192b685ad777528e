package com.gallavio.android.source.media;

import com.gallavio.client.controller.ContentValidation;
import com.gallavio.client.engine.ItemTask;
import com.gallavio.client.engine.ItemUploadTask;
import com.gallavio.client.source.GallavioMediaSyncSource;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.media.model.Item;
import com.gallavio.sapi.SAPIException;
import com.gallavio.sapi.exceptions.HttpErrorException;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.sync.SourceConfig;
import com.gallavio.sync.client.StorageLimit;
import com.gallavio.ui.CompositionRoot;
import com.gallavio.upload.model.ClientProperty;
import com.gallavio.upload.model.ICancelableUpload;
import com.gallavio.upload.model.SupportedClientProperty;
import com.gallavio.upload.model.UploadItem;
import com.gallavio.upload.sapi.IUploadClient;
import com.gallavio.upload.sapi.UploadResponse;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The sync source of a media plugin: sends an item through the SAPI upload client (its metadata
 * first when the server does not know it yet, then its content from the length the server already
 * holds, so an interrupted upload resumes where it stopped).
 */
public class MediaSyncSource extends GallavioMediaSyncSource {

    private static final String TAG_LOG = MediaSyncSource.class.getSimpleName();

    public MediaSyncSource(SourceConfig config, Table metadataTable, String tempDataDirectory,
            String[] supportedExtensions, StorageLimit storageLimit) {
        super(config, metadataTable, tempDataDirectory, supportedExtensions, storageLimit);
    }

    @Override
    public long uploadItem(Tuple item, InputStream content, ItemUploadTask task)
            throws ItemUploadException, IOException {
        final ICancelableUpload[] running = new ICancelableUpload[1];
        IUploadClient client = CompositionRoot.getUploadClient(bytesSent -> {
            task.queryProgress(bytesSent);
            if (task.isCancelled() && running[0] != null) {
                running[0].cancel();
            }
        });
        UploadItem uploadItem = toUploadItem(item, MediaMetadataUtils.getItemGuid(item));
        try {
            long fromByte = 0;
            if (uploadItem.getGuid() <= 0 || MediaMetadataUtils.isOnCloud(item)) {
                // New on the server, or a changed content that replaces the one sent before
                long guid = client.saveMetadata(uploadItem).blockingGet();
                storeGuid(item, guid);
                uploadItem = toUploadItem(item, String.valueOf(guid));
            } else {
                fromByte = client.getRemoteBinaryLength(uploadItem).blockingGet();
                Log.info(TAG_LOG, "Resuming the upload of " + uploadItem.getName() + " from byte " + fromByte);
            }
            skip(content, fromByte);
            running[0] = client.upload(uploadItem, content, false, fromByte);
            UploadResponse response = running[0].response().blockingGet();
            return ContentValidation.getNewStatusToSaveIntoDB(response.getItemStatus());
        } catch (SAPIException e) {
            return refusedUploadStatus(e);
        } catch (RuntimeException e) {
            // The calls' errors come wrapped by blockingGet
            if (e.getCause() instanceof SAPIException) {
                return refusedUploadStatus((SAPIException) e.getCause());
            }
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    /**
     * The upload content status the server gave an item it refused (illicit, infected...).
     *
     * @throws ItemUploadException for a refusal that gives the item no status
     */
    private static long refusedUploadStatus(SAPIException e) throws ItemUploadException {
        Long refusedStatus = MediaMetadataUtils.getUploadStatusFromSapiErrorCode(e.getCode());
        if (refusedStatus != null) {
            return refusedStatus;
        }
        throw new ItemUploadException(errorCodeOf(e.getCode()), e.getMessage());
    }

    /**
     * The metadata of the row; the guid is 0 for an item the server does not know.
     */
    private UploadItem toUploadItem(Tuple item, String guid) {
        List<ClientProperty> clientProperties = new ArrayList<>();
        for (SupportedClientProperty property : SupportedClientProperty.values()) {
            Optional<String> value = MediaMetadataUtils.getClientPropertyValue(item, property);
            if (value.isPresent()) {
                clientProperties.add(new ClientProperty(property.getPropertyName(), value.get()));
            }
        }
        String mime = MediaMetadataUtils.getItemStringValue("mime", item);
        Long creationDate = MediaMetadataUtils.getItemLongValue("creation_date", item);
        Long modificationDate = MediaMetadataUtils.getItemLongValue("modification_date", item);
        Long size = MediaMetadataUtils.getItemSize(item);
        return new UploadItem(
                StringUtil.isNullOrEmpty(guid) ? 0L : Long.parseLong(guid),
                MediaMetadataUtils.getItemStringValue("name", item),
                mediaTypeOf(MediaMetadataUtils.getMediaMetadataType(item)),
                creationDate != null ? creationDate : 0L,
                modificationDate != null ? modificationDate : 0L,
                StringUtil.isNullOrEmpty(mime) ? "application/octet-stream" : mime,
                size != null ? size : -1L,
                clientProperties,
                0L,
                MediaMetadataUtils.isFavorite(item));
    }

    private static Item.MediaType mediaTypeOf(String sapiMediaType) {
        for (Item.MediaType type : Item.MediaType.values()) {
            if (type.getValue().equals(sapiMediaType)) {
                return type;
            }
        }
        return Item.MediaType.File;
    }

    /**
     * The ItemTask error code of a SAPI refusal.
     */
    private static int errorCodeOf(String sapiCode) {
        if (JsonConstants.ErrorCode.MED_1007.equals(sapiCode)) {
            return ItemTask.ERROR_CODE_SERVER_FULL;
        } else if (JsonConstants.ErrorCode.MED_1005.equals(sapiCode)) {
            return ItemTask.ERROR_CODE_EXCEEDS_MAX_SIZE;
        } else if (HttpErrorException.ERROR_CODE_MANDATORY_EMAIL_NOT_SET.equals(sapiCode)) {
            return ItemTask.ERROR_CODE_MANDATORY_EMAIL_NOT_SET;
        } else if (HttpErrorException.ERROR_CODE_TERMS_AND_CONDITIONS_NOT_ACCEPTED.equals(sapiCode)) {
            return ItemTask.ERROR_CODE_MANDATORY_TERMS_AND_CONDITION_NOT_ACCEPTED;
        }
        return ItemTask.ERROR_CODE_GENERIC;
    }

    private void storeGuid(Tuple item, long guid) {
        MediaMetadataUtils.updateItemValue(item, "guid", String.valueOf(guid), getMetadataTable());
    }

    private static void skip(InputStream content, long bytes) throws IOException {
        long left = bytes;
        while (left > 0) {
            long skipped = content.skip(left);
            if (skipped <= 0) {
                if (content.read() < 0) {
                    throw new IOException("The content is shorter than the " + bytes + " bytes already sent");
                }
                skipped = 1;
            }
            left -= skipped;
        }
    }

    /**
     * The row as it is: the item's remote url is read again by the next refresh from the server.
     */
    @Override
    public Tuple refreshItemMetadata(Tuple item, boolean persist) {
        return item;
    }
}
