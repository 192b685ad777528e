/*
 * Turns a list of share item descriptions into one Android send intent. The incoming Single is
 * moved to the computation scheduler and mapped, so preparing the items and building the intent
 * happen only once the result is subscribed. An empty item list gives an empty Optional rather
 * than an error.
 */
package com.gallavio.client.share.intent.impl;

import android.content.Intent;
import android.os.Parcelable;

import com.gallavio.client.share.intent.ShareIntent;
import com.gallavio.functional.Optional;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ItemsIntentProvider implements IIntentProvider {

  private final Single<List<ShareItemInfo>> itemsInfo;

  public static ItemsIntentProvider with(Single<List<ShareItemInfo>> itemsInfo) {
    return new ItemsIntentProvider(itemsInfo);
  }

  protected ItemsIntentProvider(Single<List<ShareItemInfo>> itemsInfo) {
    this.itemsInfo = itemsInfo;
  }

  @Override
  public Single<Optional<ShareIntent>> getIntent() {
    return this.itemsInfo
        .observeOn(Schedulers.computation())
        .map(this::computeIntent);
  }

  private Optional<ShareIntent> computeIntent(List<ShareItemInfo> itemInfo) {
    if ( itemInfo.isEmpty() ) {
      return Optional.empty();
    }
    List<Parcelable> intentUris = new ArrayList<>();
    List<String> intentMimeTypes = new ArrayList<>();
    // Every uri is kept, but each media type is recorded only once, so three pictures give three
    // stream uris and one type.
    for (ShareItemInfo item : itemInfo) {
      intentUris.add(item.getUri());
      if (!intentMimeTypes.contains(item.getMediaType())) {
        intentMimeTypes.add(item.getMediaType());
      }
    }
    if (intentUris.isEmpty() || intentMimeTypes.isEmpty()) {
      return Optional.empty();
    }
    Intent intent = new Intent();
    // Example: one video item gives ACTION_SEND with a single EXTRA_STREAM uri, while two items of
    // any type give ACTION_SEND_MULTIPLE with the whole list.
    if ( intentUris.size() > 1 ) {
      intent.setAction(Intent.ACTION_SEND_MULTIPLE);
      // The raw cast holds because intentUris was created as an ArrayList.
      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList) intentUris);
    } else {
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, intentUris.get(0));
    }
    if ( intentMimeTypes.size() > 1) {
      intent.setType(getMultipleMimeType());
    } else {
      intent.setType(inferMimeTypeFrom(intentMimeTypes.get(0)));
    }
    return Optional.of(new ShareIntent(intent));
  }

  /**
   * Any type other than picture, video or audio maps to text/plain.
   */
  private String inferMimeTypeFrom(String type) {
    String inferredType;
    switch (type) {
      case "picture":
        inferredType = "image/*";
        break;
      case "video":
        inferredType = "video/*";
        break;
      case "audio":
        inferredType = "audio/*";
        break;
      default:
        inferredType = "text/plain";
    }
    return inferredType;
  }

  private String getMultipleMimeType() {
    return "*/*";
  }

}
