/*
 * Runs one share. It subscribes to the provider's intent, shows a progress message as soon as the
 * subscription starts, and switches to the main thread so that both the success and the error
 * handler can update the UI and start activities. A present intent is wrapped in a system chooser
 * and launched from the application context. An empty result or an unrecognised error shows a
 * generic failure message, while a missing network and items that exist only on the device get
 * their own messages.
 */
package com.gallavio.client.share.intent.impl;

import android.content.Context;
import android.content.Intent;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.notification.SuccessNotification;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.share.common.NoNetworkException;
import com.gallavio.client.share.common.RemoteContentMismatchException;
import com.gallavio.client.share.intent.ShareIntent;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.functional.Optional;
import com.gallavio.util.ItemUploadRescheduler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class ShareWithChooser {

  private final IIntentProvider intentProvider;
  private final Context appContext;
  private final DisplayManager displayManager;
  private final Localization localization;
  private final Controller controller;
  /**
   * with creates a new rescheduler for each chooser, and the protected constructor accepts another
   * instance in its place.
   */
  private final ItemUploadRescheduler uploadRescheduler;

  public static ShareWithChooser with(IIntentProvider intentProvider, Context context, DisplayManager displayManager, Localization localization, Controller controller) {
    return new ShareWithChooser(intentProvider, context, displayManager, localization, controller, new ItemUploadRescheduler(controller));
  }

  protected ShareWithChooser(IIntentProvider intentProvider,
                             Context appContext,
                             DisplayManager displayManager,
                             Localization localization,
                             Controller controller,
                             ItemUploadRescheduler uploadRescheduler) {
    this.intentProvider = intentProvider;
    this.appContext = appContext;
    this.displayManager = displayManager;
    this.localization = localization;
    this.controller = controller;
    this.uploadRescheduler = uploadRescheduler;
  }

  public Disposable show() {
    // doOnSubscribe sits before observeOn, so the progress message is shown on the subscribing
    // thread ahead of any item work.
    return intentProvider
        .getIntent()
        .doOnSubscribe(this::onSubscribe)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onComplete, this::onError);
  }

  private void onError(Throwable e) {
    if ( e instanceof NoNetworkException) {
      displayManager.showMessage(localization.getLanguage("no_connection_toast"));
    } else if ( e instanceof RemoteContentMismatchException) {
      RemoteContentMismatchException mismatchException = (RemoteContentMismatchException) e;
      RefreshablePlugin refreshablePlugin = controller.getRefreshablePluginManager()
              .getRefreshablePlugin(mismatchException.getRefreshablePluginId());
      // Items that exist only on the device are queued for upload again in the plugin named by the
      // exception, and the message reports their count.
      uploadRescheduler.rescheduleLocalItemUpload(mismatchException.getLocalItemIds(), refreshablePlugin);
      displayManager.showMessage(localization.getLanguageWithNumber("native_share_local_only_items",
              mismatchException.getLocalItemsCount()));
    } else {
      showGenericErrorMessage();
    }
  }

  private void showGenericErrorMessage() {
    displayManager.showMessage(localization.getLanguage("native_share_sent_to_message_content_failed"));
  }

  private void onSubscribe(Disposable d) {
    displayManager.showMessage(localization.getLanguage("native_share_sent_to_message_content"));
  }

  private void onComplete(Optional<ShareIntent> intent) {
    // An empty Optional, such as from an empty item list, is reported as a failure instead of
    // being ignored.
    if ( !intent.isPresent() ) {
      showGenericErrorMessage();
      return;
    }
    intent.ifPresent(i -> {
      Intent chooserIntent = Intent.createChooser(i.getMainIntent(), localization.getLanguage("share_via"));
      // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
      // Activity, and the read-grant flag passes read permission for the shared content uris to
      // the chosen app.
      chooserIntent
          .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

      if ( i.areOptionsAvailable() ) {
        // Extra intents from the ShareIntent appear as additional entries in the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, i.getOptionsIntents().toArray(new Intent[0]));
      }

      appContext.startActivity(chooserIntent);
      // Sent as soon as the chooser opens, not when the user picks a target.
      SuccessNotification.sendNew();
    });
  }

}
