package com.gallavio.montage.factory;

import android.net.Uri;

import com.gallavio.client.controller.IMontageCurator;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.storage.Tuple;
import com.gallavio.upload.model.SupportedClientProperty;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.real.realtimes.MediaItem;
import com.real.realtimes.MediaType;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class MediaItemFactory {
  private static final String LOG_TAG = MediaItemFactory.class.getSimpleName();

  /**
   * Extensions are compared in lower case, so a local item named "clip.MOV" matches the single
   * "mov" entry and is rejected.
   */
  private static final Set<String> UNSUPPORTED_LOCAL_EXTENSIONS = new HashSet<>();

  static {
    UNSUPPORTED_LOCAL_EXTENSIONS.add("mov");
  }

  /**
   * An item whose name has no extension counts as supported.
   */
  private static boolean isLocalItemSuppported(Tuple tuple) {
    String extension = StringUtil.getFileExtension(MediaMetadataUtils.getItemStringValue("name", tuple));
    if (StringUtil.isNotNullNorEmpty(extension)) {
      return !UNSUPPORTED_LOCAL_EXTENSIONS.contains(extension.toLowerCase());
    }
    return true;
  }

  /**
   * Returns empty for an unsupported extension, an item flagged as a movie, a photo with neither
   * its preview nor its original file on disk, and a video with an empty path.
   */
  public static Optional<MediaItem> createLocal(Tuple itemInfo) {
    if (!isLocalItemSuppported(itemInfo)) {
      return Optional.empty();
    }

    if (MediaMetadataUtils.isMovie(itemInfo)) {
      return Optional.empty();
    }

    final String mediaType = MediaMetadataUtils.getMediaMetadataType(itemInfo);
    // A missing creation date falls back to 0, which becomes the epoch Date below.
    final Long date = itemInfo.getLongFieldOrDefault(itemInfo.getColIndexOrThrow("creation_date"), 0L);
    final String mediaUri;
    final MediaType type;
    final long duration;

    final String path;
    if (!"video".equals(mediaType)) {
      type = MediaType.PHOTO;
      duration = 0;
      final String previewPath = MediaMetadataUtils.getItemPreviewPath(itemInfo);
      final String itemPath = MediaMetadataUtils.getItemPath(itemInfo);

      // For photos the preview file wins when it exists on disk, and the original file is the
      // fallback; a video's path is only checked for being non-empty, not for existing.
      if (StringUtil.isNotNullNorEmpty(previewPath) && fileExists(previewPath)) {
        path = previewPath;
      } else if (StringUtil.isNotNullNorEmpty(itemPath) && fileExists(itemPath)) {
        path = itemPath;
      } else {
        return Optional.empty();
      }
    } else {
      type = MediaType.VIDEO;
      duration = itemInfo.getLongFieldOrDefault(itemInfo.getColIndexOrThrow("duration"), 0L);
      path = MediaMetadataUtils.getItemPath(itemInfo);
      if (!StringUtil.isNotNullNorEmpty(path)) {
        return Optional.empty();
      }
    }

    mediaUri = buildUriFrom(path);

    MediaItem mediaItem = new MediaItem(type, mediaUri);
    mediaItem.setAssetUri(Uri.parse(mediaUri));
    mediaItem.setCreationDate(new Date(date));

    // A zero or missing duration is not passed to the item.
    if (type.equals(MediaType.VIDEO) && duration > 0) {
      mediaItem.setDuration(duration);
    }

    // The curation info is read from the tuple, and the metadata media type string is what the
    // parser receives.
    IMontageCurator.Utils.getItemCurationInfo(itemInfo)
            .ifPresent(propertyValue -> {
              Log.info(LOG_TAG, () -> "Found local curation info: " + propertyValue);
              CurationInfoFactory.toCurationInfo(propertyValue, mediaType)
                      .ifPresent(mediaItem::setCurationInfo);
            });

    return Optional.of(mediaItem);
  }

  private static boolean fileExists(String filePath) {
    return new File(filePath).exists();
  }

  /**
   * Returns empty for null JSON, an item with no usable URI, or a client property marking it as a
   * movie with a true value.
   */
  public static Optional<MediaItem> createRemote(JSONObject itemInfo) {
    if (itemInfo == null) {
      return Optional.empty();
    }

    String mediaType = itemInfo.optString("mediatype");
    if (mediaType == null) {
      return Optional.empty();
    }

    long event = itemInfo.optLong("creationdate", 0L);

    JSONArray thumbnails = itemInfo.optJSONArray("thumbnails");
    // The first thumbnail's URL becomes the item's thumbnail URI; a photo may use the second one
    // as its asset.
    Optional<String> mediumThumbnailUri = thumbnails != null && thumbnails.length() > 0
            ? Optional.of(thumbnails.optJSONObject(0).optString("url"))
            : Optional.empty();

    MediaType type;
    String mediaUri;
    long duration = 0;

    if (!"video".equals(mediaType)) {
      type = MediaType.PHOTO;

      // With thumbnails [small, large], a photo gets the large URL as its asset and the small URL
      // as its thumbnail; with fewer than two, the item's own "url" is the asset.
      if (thumbnails != null && thumbnails.length() > 1) {
        // read larger thumbnail
        mediaUri = thumbnails.optJSONObject(1).optString("url");
      } else {
        mediaUri = itemInfo.optString("url");
      }
    } else {
      type = MediaType.VIDEO;
      if (itemInfo.has("metadata")) {
        duration = itemInfo.optJSONObject("metadata").optLong("duration", 0);
      }
      // A video prefers "playbackurl" and falls back to "url" when that is empty.
      mediaUri = itemInfo.optString("playbackurl");
      if (!StringUtil.isNotNullNorEmpty(mediaUri)) {
        mediaUri = itemInfo.optString("url");
      }
    }

    if (StringUtil.isNullOrEmpty(mediaUri)) {
      return Optional.empty();
    }

    String propertyValue = null;

    // If the curation property appears more than once, the last value is kept; a true movie flag
    // stops the scan and drops the item at once.
    JSONArray clientproperties = itemInfo.optJSONArray("clientproperties");
    if (clientproperties != null) {
      for (int i = 0; i < clientproperties.length(); i++) {
        JSONObject clientproperty = clientproperties.optJSONObject(i);
        String propertyName = clientproperty.optString("name");
        if (SupportedClientProperty.CURATION_INFO.getPropertyName().equals(propertyName)) {
          propertyValue = clientproperty.optString("value");
        } else if (SupportedClientProperty.IS_MOVIE.getPropertyName().equals(propertyName) &&
                clientproperty.optBoolean("value")) {
          return Optional.empty();
        }
      }
    }

    MediaItem mediaItem = new MediaItem(type, mediaUri);
    mediaItem.setAssetUri(Uri.parse(mediaUri));
    mediumThumbnailUri.ifPresent(uri -> mediaItem.setThumbnailUri(Uri.parse(uri)));
    mediaItem.setCreationDate(new Date(event));

    if (duration > 0) {
      mediaItem.setDuration(duration);
    }

    // propertyValue stays null when no curation property was present.
    IMontageCurator.Utils.getItemCurationInfo(propertyValue)
            .ifPresent(propertyV -> {
              Log.info(LOG_TAG, () -> "Found remote curation info: " + propertyV);
              CurationInfoFactory.toCurationInfo(propertyV, mediaType)
                      .ifPresent(mediaItem::setCurationInfo);
            });

    return Optional.of(mediaItem);
  }

  private static String buildUriFrom(String filePath) {
    return "file://localhost" + filePath;
  }
}
