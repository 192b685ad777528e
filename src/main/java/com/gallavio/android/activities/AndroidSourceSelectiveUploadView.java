package com.gallavio.android.activities;

import android.database.Cursor;
import android.os.Bundle;

import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.client.ui.view.SelectiveUploadView;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The view where the user picks a media source's device items to upload; its controller holds
 * the selection and imports it.
 */
public abstract class AndroidSourceSelectiveUploadView extends AndroidFullSourceView implements SelectiveUploadView {

    private final CompositeDisposable scanDisposables = new CompositeDisposable();

    /**
     * The device is scanned first (unless the state is restored), its new items going to the
     * excluded items this view lists; the screen shows its progress until the scan ends.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            MediaScannerOptions scanOptions = new MediaScannerOptions();
            scanOptions.excludeAllNewItems = true;
            scanOptions.checkExcludedMetadataIntegrity = true;
            getController().setScanningInProgress(true);
            scanDisposables.add(getRefreshablePlugin().getMediaScanner().scan(scanOptions)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> getController().setScanningInProgress(false))
                    .subscribe(() -> getController().setScanningInProgress(false), RXUtils.LOG_ERROR));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RXUtils.dispose(scanDisposables);
    }

    @Override
    protected FullSourceViewController createController() {
        return new AndroidSourceSelectiveUploadViewController(this, globalController);
    }

    @Override
    public AndroidSourceSelectiveUploadViewController getController() {
        return (AndroidSourceSelectiveUploadViewController) super.getController();
    }

    /** Shows the items of the device's native folders, as the controller computed them. */
    public abstract void updateNativeFolderMetadata(Cursor c);
}
