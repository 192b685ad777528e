/*
 * Saves a finished montage movie: it records an analytics event, registers the movie file in the
 * gallery metadata, shows a snackbar that can open it, then renames the file into the public
 * Movies directory and queues it for upload. Every step runs on the computation scheduler except
 * the snackbar, which switches to the Android main thread and then back. Items that registration
 * did not find are filtered out before the UI step, so no snackbar, rename or upload follows for
 * them. An error ends the chain and is passed to RXUtils.LOG_ERROR.
 */
package com.gallavio.montage.upload;

import android.os.Environment;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.ItemInfo;
import com.gallavio.client.controller.Previewer;
import com.gallavio.client.controller.SingleItemQueryResultProvider;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.functional.Optional;
import com.gallavio.montage.ui.UIWrapper;
import com.gallavio.storage.Tuple;
import com.gallavio.util.RXUtils;
import com.real.realtimes.MediaItem;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class MediaItemImport {

  /**
   * The returned Disposable lets the caller stop the chain. The snackbar's open action captures
   * the ItemInfo from before the rename step.
   */
  public Disposable handleImport(MediaItem movieItem,
      Optional<UIWrapper> uiWrapperOptional) {
    return Observable.just(movieItem)
        .observeOn(Schedulers.computation())
        .doOnNext(this::sendAnalytics)
        .map(MediaItemUpload::addToDigitalLife)
        .filter(this::isValid)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnNext(itemInfo -> uiWrapperOptional.ifPresent(uiWrapper -> showSnackBar(itemInfo, uiWrapper)))
        .observeOn(Schedulers.computation())
        .map(this::retrieveTuple)
        .map(tupleOptional -> rename(tupleOptional, movieItem))
        .subscribe(MediaItemUpload::triggerUpload, RXUtils.LOG_ERROR);
  }

  private boolean isValid(ItemInfo itemInfo) {
    return !ItemInfo.NO_ITEM_INFO.equals(itemInfo);
  }

  private Optional<Tuple> retrieveTuple(ItemInfo itemInfo) {
    // isValid has already removed NO_ITEM_INFO; this also guards a null plugin. An empty result
    // passes through rename unchanged, and triggerUpload then does nothing.
    if(!ItemInfo.NO_ITEM_INFO.equals(itemInfo) && itemInfo.refreshablePlugin != null) {
      return Optional.ofNullable(MediaMetadataUtils.retrieveItemTuple(itemInfo.itemId,
          itemInfo.refreshablePlugin.getMetadataTable()));
    }
    return Optional.empty();
  }

  /**
   * The movie's title becomes the new file name in the Movies directory, with the gallery plugin's
   * metadata table receiving the new path.
   */
  private Optional<Tuple> rename(Optional<Tuple> tupleOptional, MediaItem movieItem) {
    return MediaItemRename.rename(tupleOptional,
        getGalleryPlugin().getMetadataTable(),
        movieItem.getTitle(),
        getTargetDirectory(),
        Controller.getInstance().getMediaUtils());
  }

  private void showSnackBar(ItemInfo itemInfo, UIWrapper uiWrapper) {
    Localization localization = Controller.getInstance().getLocalization();
    Controller.getInstance().getDisplayManager().showSnackBar(uiWrapper.getActivity(),
        localization.getLanguage("movie_saved_snackbar_message"),
        localization.getLanguage("movie_saved_snackbar_view_action"),
        () -> openItem(itemInfo), null);
  }

  private void openItem(ItemInfo itemInfo) {
    SingleItemQueryResultProvider provider = new SingleItemQueryResultProvider(itemInfo);
    new Previewer(itemInfo.refreshablePlugin, Controller.getInstance()).open(provider, -1, null);
  }

  private File getTargetDirectory() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
  }

  private RefreshablePlugin getGalleryPlugin() {
    // The same plugin id is used by MediaItemUpload, so the import, rename and upload all work on
    // one metadata table.
    return Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(2048);
  }

  private void sendAnalytics(MediaItem movieItem) {
    Analytics.monitor.sendEvent(Event.MONTAGE_SAVE);
  }
}
