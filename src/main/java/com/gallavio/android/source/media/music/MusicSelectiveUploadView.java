/*
 * Lists music tracks that can be picked for upload. On a fresh creation it runs the plugin's media
 * scan with all new items excluded and the excluded-metadata integrity check on. The scan runs on
 * an I/O thread, and the scanning flag is kept true from subscription until the scan ends. When
 * the scan ends, whether it succeeds or fails, the controller is told scanning has stopped and the
 * empty view is refreshed on the main thread. While scanning, the empty area shows a progress
 * layout, and the select-all menu item stays visible. The subscription is disposed in onDestroy.
 */
package com.gallavio.android.source.media.music;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavio.androidsync.R;
import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.client.source.scanner.MediaSourcePluginScanner;
import com.gallavio.client.ui.view.SelectiveUploadView;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The view of the music tracks that can be selected for upload.
 */
public class MusicSelectiveUploadView extends MusicFullView implements SelectiveUploadView {

    /**
     * Drives the progress placeholder and select-all visibility. It is true from subscription
     * until the scan completes or fails.
     */
    private boolean scanning = false;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // -------------------------------------------------------------- Life cycle

    public MusicSelectiveUploadView() {
        super();
        // Without this the fragment's options-menu callbacks below would not be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scan and the controller both rely on the refreshable plugin, so creation fails early
        // without it.
        if (getRefreshablePlugin() == null) {
            throw new IllegalStateException("refreshablePlugin is null");
        }

        // if the state is being restored we don't want to run the scan again
        boolean shouldRunMediaScan = savedInstanceState == null;
        if (shouldRunMediaScan) {
            MediaSourcePluginScanner pluginScanner = getRefreshablePlugin().getMediaScanner();
            MediaScannerOptions scanOptions = new MediaScannerOptions();
            scanOptions.excludeAllNewItems = true;
            scanOptions.checkExcludedMetadataIntegrity = true;

            compositeDisposable.add(
                pluginScanner.scan(scanOptions)
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe(s -> scanning = true)
                    .doOnTerminate(() -> scanning = false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(e -> {
                        // The controller may be gone by the time the scan ends, so the UI update
                        // is skipped if it is null.
                        if (getController() != null) {
                            getController().setScanningInProgress(false);
                            updateEmptyView(true);
                        }
                    })
                    .subscribe(() -> {
                        if (getController() != null) {
                            getController().setScanningInProgress(false);
                            updateEmptyView(true);
                        }
                    }, RXUtils.LOG_ERROR)
            );
        }
    }

    @Override
    protected FullSourceViewController createController() {
        return new AndroidMusicSelectiveUploadViewController(this, globalController);
    }

    @Override
    public AndroidMusicSelectiveUploadViewController getController() {
        // Creates the controller on first use and caches it in thumbnailsGridViewController. The
        // cast holds because createController in this class builds an
        // AndroidMusicSelectiveUploadViewController.
        if (thumbnailsGridViewController == null) {
            thumbnailsGridViewController = createController();
        }

        return (AndroidMusicSelectiveUploadViewController) thumbnailsGridViewController;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_selectiveupload_source;
    }

    @Override
    protected void inflateEmptyView(ViewGroup placeholder) {
        // While scanning, a progress layout replaces the placeholder texts.
        if (scanning) {
            View.inflate(getContainerActivity(), R.layout.vwprogress, placeholder);
        } else {
            super.inflateEmptyView(placeholder);
            
            TextView text = (TextView)placeholder.findViewById(com.globalcom.androidsync.R.id.sourceviewplaceholder_lblTitle);
            if (text != null) {
                text.setText(localization.getLanguage("source_placeholder_selective_upload_music_title"));
            }

            text = (TextView)placeholder.findViewById(com.globalcom.androidsync.R.id.sourceviewplaceholder_lblPlaceholder);
            if (text != null) {
                text.setText(localization.getLanguage("source_placeholder_selective_upload_music_text"));
            }
        }
    }

    @Override
    public void reportSessionToMonitor() {
        //nothing to do
    }

    // ---------------------------------------------------- Application callbacks

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // Removes the entry that enters multiselect mode from the inflated menu.
        MenuItem multiselectItem = menu.findItem(R.id.menuid_enter_multiselect);
        if (multiselectItem != null) {
            menu.removeItem(multiselectItem.getItemId());
        }
        if (getController() != null) {
            // Passes the current scanning flag to the controller, so the progress bar matches the
            // scan state whenever the menu is rebuilt.
            getController().setScanningInProgress(scanning);
            updateEmptyView(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        MenuItem selectAllItem = menu.findItem(R.id.menuid_multiselect_selectall);
        MenuItem selectNoneItem = menu.findItem(R.id.menuid_multiselect_selectnone);
        if (selectAllItem != null && selectNoneItem != null && thumbnailsGridViewController != null) {
            // Select-all shows while items exist or a scan may still add them. Select-none stays
            // hidden here in both cases.
            if (getController().getMetadataSize() > 0 || scanning) {
                selectAllItem.setVisible(true);
                selectNoneItem.setVisible(false);
            } else {
                selectAllItem.setVisible(false);
                selectNoneItem.setVisible(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the subscription stops the scan callbacks from touching the view after it is
        // destroyed.
        RXUtils.dispose(compositeDisposable);
    }

}
