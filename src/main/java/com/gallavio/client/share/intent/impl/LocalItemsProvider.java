/*
 * Resolves item ids into shareable uris paired with their media metadata types. The work runs on
 * the io scheduler once the returned Single is subscribed. For each id it reads the item's
 * metadata tuple and tries, in order, an existing local file, then the item's stored uri if the
 * item is not remote-only, then a fresh download of a transcoded video or a preview picture. Ids
 * are handled one after another in list order, and the first one that none of these steps can
 * supply fails the whole Single with LocalContentNotReadyException, so no partial list is
 * returned.
 */
package com.gallavio.client.share.intent.impl;

import android.content.Context;
import android.net.Uri;

import com.gallavio.client.engine.ItemDownloader;
import com.gallavio.client.engine.ItemPreviewDownloader;
import com.gallavio.client.engine.TranscodedItemDownloader;
import com.gallavio.client.mediatype.MediaTypePluginManager;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.share.common.ShareUriProvider;
import com.gallavio.client.source.GallavioMediaSyncSource;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.storage.Tuple;
import com.gallavio.util.MediaUtils;
import com.gallavio.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalItemsProvider implements ILocalItemsProvider {

  protected final List<Long> itemsIds;
  protected final RefreshablePlugin refreshablePlugin;
  protected final Context context;
  protected final MediaUtils mediaUtils;

  public LocalItemsProvider(List<Long> itemsIds, RefreshablePlugin refreshablePlugin, Context context, MediaUtils mediaUtils) {
    this.itemsIds = itemsIds;
    this.refreshablePlugin = refreshablePlugin;
    this.context = context;
    this.mediaUtils = mediaUtils;
  }

  @Override
  public Single<List<ShareItemInfo>> get() {
    // The mapping runs on the io scheduler because the lookups and downloads block.
    return Single.just(this.itemsIds)
        .observeOn(Schedulers.io())
        .map(this::download);
  }

  private List<ShareItemInfo> download(List<Long> itemsIds) throws LocalContentNotReadyException {
    List<ShareItemInfo> infos = new ArrayList<>();
    for (Long id : itemsIds) {
      infos.add(download(id));
    }
    return infos;
  }

  /**
   * Example: a remote-only picture whose preview file is missing skips the first two branches.
   * ItemPreviewDownloader then fetches it into the picture plugin's default directory, and the uri
   * of the new file is returned.
   */
  private ShareItemInfo download(Long itemId) throws LocalContentNotReadyException {
    Tuple item = MediaMetadataUtils.retrieveItemTuple(itemId, refreshablePlugin.getMetadataTable());
    String localPath;
    String mediaMetadataType = MediaMetadataUtils.getMediaMetadataType(item);
    localPath = getLocalPath(item);
    // The path must be non-empty and the file must exist on disk, so a recorded path to a deleted
    // file falls through to the other branches.
    if (StringUtil.isNotNullNorEmpty(localPath) && new File(localPath).exists()) {
      return new ShareItemInfo(getUriFor(localPath), mediaMetadataType);
    } else if (!MediaMetadataUtils.isRemoteOnlyItem(item) && StringUtil.isNotNullNorEmpty(MediaMetadataUtils.getItemUri(item))) {
      // a phone item held by the media store's uri (no path) is shared by that uri
      return new ShareItemInfo(Uri.parse(MediaMetadataUtils.getItemUri(item)), mediaMetadataType);
    } else {
      Optional<ItemDownloader> itemDownloader = getDownloaderFor(item);
      if (itemDownloader.isPresent()) {
        ItemDownloader downloader = itemDownloader.get();
        // download blocks this io thread, and a null, empty or missing result ends in the
        // exception below.
        localPath = downloader.download();
        if (StringUtil.isNotNullNorEmpty(localPath) && new File(localPath).exists()) {
          return new ShareItemInfo(getUriFor(localPath), mediaMetadataType);
        }
      }
    }
    throw new LocalContentNotReadyException();
  }

  protected Uri getUriFor(String localPath) {
    return new ShareUriProvider(mediaUtils).retrieveShareUriForFile(new File(localPath));
  }

  /**
   * Casts the plugin's sync source, so a source of any other type makes this throw
   * ClassCastException.
   */
  protected GallavioMediaSyncSource source() {
    return (GallavioMediaSyncSource) refreshablePlugin.getSyncSource();
  }

  /**
   * Remote-only items look for a locally cached copy: the transcoded file for videos and the
   * preview for pictures. Other remote-only types get null, find no downloader and so fail. Items
   * that are not remote-only use their own recorded path.
   */
  protected String getLocalPath(Tuple item) {
    if (MediaMetadataUtils.isRemoteOnlyItem(item)) {
      String metadataType = MediaMetadataUtils.getMediaMetadataType(item);
      switch (metadataType) {
        case "video":
          return getTranscodedVideoPath(item);
        case "picture":
          return MediaMetadataUtils.getItemPreviewPath(item);
      }
      return null;
    } else {
      return MediaMetadataUtils.getItemPath(item);
    }
  }

  private String getTranscodedVideoPath(Tuple item) {
    File localFile = new File(MediaTypePluginManager.getLocalDefaultDirectory(item).getAbsolutePath(), MediaMetadataUtils.getFilename(item));
    // Spaces in the built path are replaced by %20 before it is returned.
    return localFile.getPath().replaceAll(" ", "%20");
  }

  protected Optional<ItemDownloader> getDownloaderFor(Tuple item) {
    String mediaMetadataType = MediaMetadataUtils.getMediaMetadataType(item);
    // Only video and picture have a downloader; every other type gets an empty Optional, which
    // leads to LocalContentNotReadyException.
    switch (mediaMetadataType) {
      case "video":
        return Optional.of(new TranscodedItemDownloader(
                item,
                source().getMetadataTable(),
                source().getTempDataDirectory(),
                getTargetDirectory(item).getPath(),
                source()
        ));
      case "picture":
        return Optional.of(new ItemPreviewDownloader(
                item,
                source().getMetadataTable(),
                source().getTempDataDirectory(),
                getTargetDirectory(item).getPath(),
                source()
        ));
      default:
        return Optional.empty();
    }
  }

  protected File getTargetDirectory(Tuple item) {
    String mediaType = MediaMetadataUtils.getMediaMetadataType(item);
    // Creates the media type's default directory when absent, so the downloader has a target to
    // write into.
    return ensureDirectory(MediaTypePluginManager.getMediaTypePlugin(mediaType).getLocalDefaultDirectory());
  }

  private File ensureDirectory(File localDefaultDirectory) {
    if ( !localDefaultDirectory.exists() ) {
      localDefaultDirectory.mkdirs();
    }
    return localDefaultDirectory;
  }

}
