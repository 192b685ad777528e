/*
 * Collects the media items the montage cannot use: those with no asset URI, and videos whose
 * duration is zero or negative. The filtering runs through blockingGet, so the calling thread
 * waits for the resulting list.
 */
package com.gallavio.montage.factory;

import com.real.realtimes.MediaItem;
import com.real.realtimes.MediaType;

import io.reactivex.Observable;

import java.util.List;

public class MediaItemListValidator {

  public static List<MediaItem> invalidItems(List<MediaItem> list) {
    return Observable
            .fromIterable(list)
            .filter(MediaItemListValidator::isInvalid)
            .toList()
            .blockingGet();
  }

  private static boolean isInvalid(MediaItem item) {
    return invalidAsset(item) || invalidVideoDuration(item);
  }

  private static boolean invalidAsset(MediaItem item) {
    return item.getAssetUri() == null;
  }

  private static boolean invalidVideoDuration(MediaItem item) {
    return MediaType.VIDEO.equals(item.getMediaType()) && item.getDuration() <= 0;
  }
}
