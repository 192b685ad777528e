package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.SelectiveUploadViewController;
import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.controller.UploadAndNotifyTrigger;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SelectiveUploadScreen;
import com.gallavio.client.ui.view.SelectiveUploadView;
import com.gallavio.util.RXUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Vector;

/**
 * The screen where the user picks device items of a media source (its id in
 * {@link DisplayManager#REFRESHABLE_PLUGIN_ID_PARAM}) to upload: it shows the source's selective
 * upload widget, and its upload action imports the picked items and queues their upload.
 */
public class AndroidSelectiveUploadScreen extends BaseScreenActivity implements SelectiveUploadScreen {

    private MediaSourcePlugin plugin;
    private SelectiveUploadView widget;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        content.addView(container);
        content.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);

        int pluginId = getIntent().getIntExtra(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM, -1);
        plugin = (MediaSourcePlugin) Controller.getInstance().getRefreshablePluginManager().getRefreshablePlugin(pluginId);
        widget = (SelectiveUploadView) plugin.createSourceSelectiveUploadWidget();
        Fragment fragment = (Fragment) widget;
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        // Tapping an item picks it.
        if (widget.getController() instanceof ThumbnailsGridViewController) {
            ((ThumbnailsGridViewController) widget.getController()).setMultiSelectEnabled(true);
        }
    }

    /** The widgets' menus are made by then; the upload action is added unless a widget has it. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu.findItem(R.id.menuid_selectiveupload_upload) == null) {
            getMenuInflater().inflate(R.menu.menu_selectiveupload_source_actionmode, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuid_selectiveupload_upload) {
            uploadSelectedItems();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picked items are imported page by page; each page's items go up as a manual upload, and
     * the screen closes once all are imported.
     */
    private void uploadSelectedItems() {
        SelectiveUploadViewController controller = widget.getController();
        UploadAndNotifyTrigger trigger = new UploadAndNotifyTrigger(Controller.getInstance());
        disposables.add(controller.importSelectedItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ids -> trigger.start(trigger.createEmptyAction(plugin, new Vector<>(ids), null), true),
                        RXUtils.LOG_ERROR, this::finish));
    }

    @Override
    public void setVisibilityOfProgressBar(boolean visible) {
        runOnUiThread(() -> progressBar.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.SELECTIVE_UPLOAD_SCREEN_ID;
    }
}
