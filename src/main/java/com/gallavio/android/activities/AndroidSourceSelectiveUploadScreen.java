package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.controller.UploadAndNotifyTrigger;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.scanner.MediaScannerOptions;
import com.gallavio.client.ui.SelectiveUploadScreen;
import com.gallavio.client.ui.view.SelectiveUploadView;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

/**
 * The screen where the user picks a media source's device items to upload (SELECTIVE_UPLOAD_SCREEN_ID, the
 * source's id in "REFRESHABLE_PLUGIN_ID_PARAM"): the source's selective upload view, whose Upload action imports
 * the items picked and starts their upload.
 */
public class AndroidSourceSelectiveUploadScreen extends BaseScreenActivity implements SelectiveUploadScreen {

    private static final String WIDGET_TAG = "selective_upload";

    private RefreshablePlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selective_upload);
        plugin = Controller.getInstance().getRefreshablePluginManager()
                .getRefreshablePlugin(getIntent().getIntExtra("REFRESHABLE_PLUGIN_ID_PARAM", 2048));
        if (getSupportFragmentManager().findFragmentByTag(WIDGET_TAG) == null) {
            Fragment widget = (Fragment) ((MediaSourcePlugin) plugin).createSourceSelectiveUploadWidget();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.selective_upload_container, widget, WIDGET_TAG)
                    .commitNow();
            if (widget instanceof AndroidSourceSelectiveUploadView) {
                // Its menu has no item entering the selection: a tap picks an item from the start.
                ((AndroidSourceSelectiveUploadView) widget).getController().setMultiSelectEnabled(true);
                scanNewItems(((AndroidSourceSelectiveUploadView) widget).getController());
            }
        }
    }

    /**
     * Scans the source for the device items not in it yet, which the view offers once the scan ends (the music
     * view scans by itself).
     */
    private void scanNewItems(SelectiveUploadViewController controller) {
        MediaScannerOptions options = new MediaScannerOptions();
        options.excludeAllNewItems = true;
        options.checkExcludedMetadataIntegrity = true;
        controller.setScanningInProgress(true);
        disposables.add(((MediaSourcePlugin) plugin).getMediaScanner().scan(options)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> controller.setScanningInProgress(false), RXUtils.LOG_ERROR));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selectiveupload_source_actionmode, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuid_selectiveupload_upload) {
            upload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Imports the items picked, then uploads them as the user asked. */
    private void upload() {
        SelectiveUploadView view = (SelectiveUploadView) getSupportFragmentManager().findFragmentByTag(WIDGET_TAG);
        if (view == null || view.getController().getSelectedItemsCount() == 0) {
            return;
        }
        Vector<Long> imported = new Vector<>();
        disposables.add(view.getController().importSelectedItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imported::addAll, RXUtils.LOG_ERROR, () -> {
                    UploadAndNotifyTrigger trigger = new UploadAndNotifyTrigger(Controller.getInstance());
                    trigger.start(trigger.createEmptyAction(plugin, imported, null), true);
                    finish();
                }));
    }

    @Override
    public void setVisibilityOfProgressBar(boolean visible) {
        runOnUiThread(() -> findViewById(R.id.selective_upload_progress).setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID;
    }
}
