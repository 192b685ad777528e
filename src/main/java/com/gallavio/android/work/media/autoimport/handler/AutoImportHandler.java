/*
 * Runs the import for one changed media URI as an RxJava Single. It resolves the controller lazily
 * and emits false without importing while the configuration reports a pending credentials check.
 * Otherwise it picks the ImportHandler matching the URI and emits the Boolean from that handler's
 * call().
 */
package com.gallavio.android.work.media.autoimport.handler;

import android.content.Context;
import android.net.Uri;

import com.gallavio.android.AppInitializer;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.util.Log;

import io.reactivex.Single;

public class AutoImportHandler {

    private static final String LOG_TAG = "AutoImportHandler";

    private final Context appContext;

    public AutoImportHandler(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * fromCallable defers the controller lookup and the credentials check until the Single is
     * subscribed.
     */
    public Single<Boolean> asSingle(Uri uri) {
        return Single.fromCallable(this::controller)
                .flatMap(
                        controller -> canExecuteImport(controller.getConfiguration()) ?
                                importHandlerObservable(controller, uri) :
                                Single.just(false)
                );
    }

    private Single<Boolean> importHandlerObservable(Controller controller, Uri uri) {
        // Pictures and videos are imported together whichever of the two changed: the picture
        // handler runs first, then the video handler, and only the video handler's result is
        // emitted.
        if (PictureImportHandler.URI.equals(uri) || VideoImportHandler.URI.equals(uri)) {
            return Single.concat(Single.fromCallable(importHandler(controller, PictureImportHandler.URI)),
                    Single.fromCallable(importHandler(controller, VideoImportHandler.URI))).toObservable().lastOrError();
        }
        // The file URI runs only its own handler.
        return Single.fromCallable(importHandler(controller, uri));
    }

    private ImportHandler importHandler(Controller controller, Uri uri) {
        if (PictureImportHandler.URI.equals(uri)) {
            return new PictureImportHandler(appContext, controller);
        } else if (VideoImportHandler.URI.equals(uri)) {
            return new VideoImportHandler(appContext, controller);
        } else if (FileImportHandler.URI.equals(uri)) {
            return new FileImportHandler(appContext, controller);
        }

        return null;
    }

    /**
     * A pending credentials check is the only condition that blocks the import.
     */
    private Boolean canExecuteImport(Configuration configuration) {
        if (configuration.isCredentialsCheckPending()) {
            Log.info(LOG_TAG, () -> "Cannot import the item because user is not logged in");
            return false;
        }

        return true;
    }

    private Controller controller() {
        return AppInitializer.i(appContext).getController();
    }
}
