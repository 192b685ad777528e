package com.gallavio.android.photoeditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.gallavio.android.activities.BasicFragment;
import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.LabelActionsHandler;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Labels;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.local.SourceDigitalLifeConstraint;
import com.gallavio.client.source.local.SourceExcludedItemsConstraint;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.photoedit.PhotoEditedBusMessage;
import com.gallavio.photoedit.PhotoEditorHelper;
import com.gallavio.platform.PlatformFactory;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.gallavio.util.bus.Bus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Helper class to manipulate the photo editor and the edited file
 */
public class PhotoEditorManager {

    private static final String TAG_LOG = "PhotoEditorManager";

    @Nullable
    private final RefreshablePlugin refreshablePlugin;

    /**
     * Create a new PhotoEditorManager instance
     * @param refreshablePlugin a media source plugin, it's used to obtain the metadataTable, and the info about the sync account.
     *                          If null the gallery's metadataTable is used and the new photo is not automatically upload
     * @return a new PhotoEditorManager instance
     */
    public static PhotoEditorManager getInstance(RefreshablePlugin refreshablePlugin) {
        return new PhotoEditorManager(refreshablePlugin);
    }

    /**
     * Create a new PhotoEditorManager instance
     * @return a new PhotoEditorManager instance
     */
    public static PhotoEditorManager getInstance() {
        return new PhotoEditorManager(null);
    }

    private PhotoEditorManager(@Nullable RefreshablePlugin refreshablePlugin) {
        this.refreshablePlugin = refreshablePlugin;
    }

    /**
     * Launch the photo editor to edit a picture
     * @param pictureUri the picture uri
     * @param fragment the fragment from which the photo editor is launched
     * @param context
     */
    public void showEditorForImage(Uri pictureUri, BasicFragment fragment, Context context) {
        try {
            PhotoEditorHelper.getInstance().showEditorForImage(pictureUri, fragment, context);
        } catch (Exception e) {
            Log.error(TAG_LOG, () -> "Error showing the photo editor", e);
            // Any failure launching the editor is shown as a toast and not propagated.
            Toast.makeText(context, R.string.editor_unsupported_device_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the edited picture result
     * @param data the data of the intent returned from the photo editor
     * @param context
     * @param albumId the id of the label the new picture is added to, or 0 for none
     * @param labelActionsHandler to add the new picture to a label (used only if albumId is not 0)
     * @param editedItemTuple the edited item tuple to fill the metadata of the new item (creation date, modification date, parent folder)
     */
    public void handleEditImageResult(Intent data, Context context, long albumId,
            LabelActionsHandler labelActionsHandler, Tuple editedItemTuple) {

        try {
            String newPicturePath = PhotoEditorHelper.getInstance().getPathOfNewImage(data, context);
            Uri newPictureUri = null;

            // Stops without error when the editor produced no file.
            if (newPicturePath == null || !new File(newPicturePath).exists()) {
                Log.error(TAG_LOG, () -> "Path of the new picture after editing is null or file does not exist");
                return;
            }

            //on Android 10+, we need to add the new item to the MediaProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //add item to MediaProvider
                newPictureUri = addToMediaProvider(new File(newPicturePath), context);
                // From Android 10 the edited file is copied into the MediaProvider and then
                // deleted if the copy succeeded. From here on, the item is reached through newPictureUri.
                if (newPictureUri != null) {
                    new File(newPicturePath).delete();
                }
            }

            // add item to local digital life
            addToDigitalLife(newPicturePath, newPictureUri);

            // get new tuple and fill metadata of the original item
            Tuple newItem = null;
            // Without a plugin, the row is in the gallery's table, where addToDigitalLife added it.
            Table metadataTable = refreshablePlugin != null ? refreshablePlugin.getMetadataTable()
                    : Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048).getMetadataTable();
            // On Android 10+ the new row is found by its Uri, because the file is gone. Older
            // versions look it up by file path.
            if (newPictureUri != null) {
                newItem = MediaMetadataUtils.findItemForLocalUri(newPictureUri,
                        metadataTable);
            } else {
                newItem = MediaMetadataUtils.findItemForLocalFile(new File(newPicturePath),
                        metadataTable);
            }

            // The new item carries over the original's creation date, modification date and parent
            // folder.
            newItem.setField(newItem.getColIndexOrThrow("creation_date"),
                    editedItemTuple.getLongField(editedItemTuple.getColIndexOrThrow("creation_date")));

            newItem.setField(newItem.getColIndexOrThrow("modification_date"),
                    editedItemTuple.getLongField(editedItemTuple.getColIndexOrThrow("modification_date")));

            newItem.setField(newItem.getColIndexOrThrow("parent_folder_id"),
                    editedItemTuple.getLongField(editedItemTuple.getColIndexOrThrow("parent_folder_id")));

            // The metadata is stored before the upload and label steps, so they see the copied
            // fields.
            MediaMetadataUtils.updateItem(newItem, metadataTable);

            // queue the new item for upload
            triggerPictureUpload(newItem);

            // add item to the label
            if (albumId != 0) {
                Vector<Long> keys = new Vector<>();
                keys.add((Long)newItem.getKey());
                // addToLabel takes a vector of item keys. Keys are Long here.
                labelActionsHandler.addToLabel(keys, new Labels().getLabel(albumId), true);
            }

            // Listeners are notified with the new item's key only after every step above
            // succeeded.
            Bus.getInstance().sendMessage(new PhotoEditedBusMessage((Long)newItem.getKey()));

        } catch (Exception e) {
            // Any failure is logged and swallowed. Steps already done are not undone.
            Log.error(TAG_LOG, () -> "Error handling the edited picture", e);
        }
    }

    private void addToDigitalLife(String itemPath, Uri uri) {
        // The plugin returned for this id must be a MediaSourcePlugin, or the cast throws.
        MediaSourcePlugin localSource = (MediaSourcePlugin)
                Controller.getInstance().getRefreshablePluginManager().getSourcePlugin(2048);

        LocalOperationsHandler localOperationsHandler =
                new LocalOperationsHandler(localSource.getMediaMetadata(),
                        localSource,
                        localSource.getSourceLocalTwinDetectionPolicy(),
                        localSource.getSourceLocalUpdateDetectionPolicy(),
                        new SourceDigitalLifeConstraint(localSource, false,
                                Controller.getInstance().getContentResolverHelper()),
                        new SourceExcludedItemsConstraint(localSource,
                                Controller.getInstance().getContentResolverHelper()));

        // The file and Uri are handed to the local handler, which adds or updates the item in
        // local storage.
        localOperationsHandler.handleAddOrUpdateOperation(new File(itemPath), uri);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private Uri addToMediaProvider(File itemFile, Context context) {
        ContentValues newItemValues = new ContentValues();
        newItemValues.put(MediaStore.MediaColumns.DISPLAY_NAME, itemFile.getName());
        newItemValues.put(MediaStore.MediaColumns.SIZE, itemFile.length());

        String mimeType = PlatformFactory.createMimeTypeMap()
                .getMimeTypeFromExtension(
                        StringUtil.getFileExtension(itemFile.getName()));
        newItemValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // IS_PENDING 1 keeps the new row hidden from other apps until its bytes are written.
        newItemValues.put(MediaStore.MediaColumns.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        Uri newItemUri = null;

        try {
            // The row is always inserted into the Images collection, whatever the mime type.
            Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            newItemUri = resolver.insert(collection, newItemValues);

            if (newItemUri != null) {
                OutputStream newItem = resolver.openOutputStream(newItemUri);

                // If no stream opens, the row keeps IS_PENDING 1 and its Uri is still returned.
                if (newItem != null) {
                    copyFileToOutputStream(itemFile, newItem);
                    // The values are cleared so the update changes only IS_PENDING.
                    newItemValues.clear();
                    newItemValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(newItemUri, newItemValues, null, null);
                }
            }

        } catch (Throwable t) {
            Log.error(TAG_LOG,() -> "Failed to add item to media provider", t);
            // On any failure, including a failed insert, the method returns null.
            newItemUri = null;
        }

        return newItemUri;
    }

    public boolean isUsingPhotoEditingSDK(Context context) {
        return PhotoEditorHelper.getInstance().isUsingPhotoEditingSDK(context);
    }

    /**
     * Queue a manual upload of the new picture, if a plugin is available
     */
    private void triggerPictureUpload(Tuple newItem) {
        // Without a plugin no upload is queued.
        if (refreshablePlugin != null) {
            try {
                // Notify the upload handler about the new item
                PendingUpload manualUpload = PendingUploadFactory.createManualUpload(
                        newItem,
                        refreshablePlugin.getId(),
                        false
                );

                Controller.getInstance().getPendingUploadRepository().insert(manualUpload);

            } catch (ItemIsOversizeException e) {
                // Oversize items are only logged. No upload entry is stored for them.
                Log.error(TAG_LOG,() -> "Item will be skipped due to it's size");
            }
        }
    }

    // copy file to output stream helper
    private void copyFileToOutputStream(File file, OutputStream actualPhoto) {
        // Copies in 1 KB chunks until read returns -1. Errors are printed and rethrown, so the
        // caller does not clear IS_PENDING.
        try {
            int byteRead;
            byte[] buffer = new byte[1024];
            InputStream input = new FileInputStream(file);

            try {
                while ((byteRead = input.read(buffer)) > 0)
                    actualPhoto.write(buffer, 0, byteRead);
            } finally {
                // Both streams are closed even if reading fails. The output must be closed before
                // the caller's IS_PENDING update.
                actualPhoto.close();
                input.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
