/*
 * Registers a montage movie file in the gallery metadata table and queues it for upload.
 * addToDigitalLife converts the MediaItem's asset and thumbnail URIs back into file paths, runs
 * the local add-or-update handler on the file, and looks the row up by that file. It then marks
 * the row as a movie through a client property and points its thumbnail and preview paths at the
 * thumbnail file. It returns an ItemInfo for the row, or NO_ITEM_INFO when no row is found.
 * triggerUpload, called later with the renamed tuple, inserts a manual pending upload.
 */
package com.gallavio.montage.upload;

import android.net.Uri;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.local.DefaultLocalTwinDetectionPolicy;
import com.gallavio.client.source.local.DefaultLocalUpdateDetectionPolicy;
import com.gallavio.client.source.local.LocalItemMetadataFiller;
import com.gallavio.client.source.local.LocalOperationsHandler;
import com.gallavio.client.source.local.SourceDigitalLifeConstraint;
import com.gallavio.client.source.local.SourceExcludedItemsConstraint;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.storage.Tuple;
import com.gallavio.transfer.upload.ItemIsOversizeException;
import com.gallavio.transfer.upload.PendingUpload;
import com.gallavio.transfer.upload.PendingUploadFactory;
import com.gallavio.upload.model.SupportedClientProperty;
import com.gallavio.util.StringUtil;
import com.real.realtimes.MediaItem;

import java.io.File;

public class MediaItemUpload {

  /**
   * The item needs both an asset URI and a thumbnail URI, because getPath is called on each.
   */
  public static ItemInfo addToDigitalLife(MediaItem movieItem) {

    final String itemPath = getItemPath(movieItem);
    final String thumbnailPath = getThumbnailPath(movieItem);

    addToDigitalLife(itemPath, null);
    Tuple tuple = retrieveItemTuple(itemPath);

    if (tuple != null) {
      // MediaItemFactory.createRemote drops items whose movie property is true, so a montage saved
      // here is not picked up as remote montage input.
      MediaMetadataUtils.updateClientProperty((Long) tuple.getKey(),
              getGalleryPlugin().getMetadataTable(),
              SupportedClientProperty.IS_MOVIE,
              String.valueOf(true));

      // A new row carrying the key plus the two path fields is written through updateItem.
      Tuple myTuple = getGalleryPlugin().getMetadataTable().createNewRow(tuple.getKey());
      updateThumbnailPath(myTuple, thumbnailPath);
      MediaMetadataUtils.updateItem(myTuple, getGalleryPlugin().getMetadataTable());

      return ItemInfo.from((Long) tuple.getKey(), getGalleryPlugin());

    } else {
      return ItemInfo.NO_ITEM_INFO;
    }
  }

  public static void triggerUpload(Optional<Tuple> tuple) {
    tuple.ifPresent(item -> {
      try {
        // An oversize item is skipped without a message, and no upload is queued for it.
        PendingUpload upload = PendingUploadFactory.createManualUpload(item, 2048, false);
        Controller.getInstance().getPendingUploadRepository().insert(upload);
      } catch (ItemIsOversizeException e) {
      }
    });
  }

  private static String getItemPath(MediaItem movieItem) {
    return StringUtil.replaceAll(movieItem.getAssetUri().getPath(), "/localhost", "");
  }

  private static String getThumbnailPath(MediaItem movieItem) {
    return StringUtil.replaceAll(movieItem.getThumbnailUri().getPath(), "/localhost", "");
  }

  /**
   * Callers pass a null itemUri, so the handler works from the file alone.
   */
  private static void addToDigitalLife(String itemPath, Uri itemUri) {
    SourcePlugin plugin = (SourcePlugin) getGalleryPlugin();
    LocalOperationsHandler handler = new LocalOperationsHandler(plugin.getMediaMetadata(),
            (LocalItemMetadataFiller) plugin,
            new DefaultLocalTwinDetectionPolicy(),
            new DefaultLocalUpdateDetectionPolicy(),
            new SourceDigitalLifeConstraint(plugin, false, Controller.getInstance().getContentResolverHelper())
                    .setIntentionalOperation(true),
            new SourceExcludedItemsConstraint(plugin, Controller.getInstance().getContentResolverHelper())
    );
    // The constraints given to the handler decide whether the file is added; the lookup that
    // follows checks whether a row exists.
    handler.handleAddOrUpdateOperation(new File(itemPath), itemUri);
  }

  private static Tuple retrieveItemTuple(String itemPath) {
    return MediaMetadataUtils.findItemForLocalFile(new File(itemPath), getGalleryPlugin().getMetadataTable());
  }

  private static void updateThumbnailPath(Tuple myTuple, String thumbnailPath){
    myTuple.setField(myTuple.getColIndexOrThrow("thumbnail_path"), thumbnailPath);
    myTuple.setField(myTuple.getColIndexOrThrow("preview_path"), thumbnailPath);
  }

  private static RefreshablePlugin getGalleryPlugin() {
    return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
  }
}
