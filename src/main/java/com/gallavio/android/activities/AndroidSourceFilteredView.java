package com.gallavio.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.gallavio.android.source.media.MediaSourcePlugin;
import com.gallavio.client.controller.BasicSourceLabelFilteredViewController;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.FullSourceViewController;
import com.gallavio.client.controller.SourceFilteredViewController;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SourceFilteredView;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.client.ui.view.RefreshablePluginViewContainer;

/**
 * A source's items filtered: the source's full view (its plugin id in
 * {@link DisplayManager#REFRESHABLE_PLUGIN_ID_PARAM}), given the extras as its arguments, shows the
 * items of the label whose local id is in {@link #EXTRA_FILTER_BY_LABEL}, or of the media type in
 * {@link #EXTRA_FILTER_BY_MEDIA_TYPE}. The screen closes when the label is deleted or emptied.
 */
public class AndroidSourceFilteredView extends BaseScreenActivity implements SourceFilteredView, RefreshablePluginViewContainer {

    public static final String EXTRA_FILTER_BY_LABEL = "EXTRA_FILTER_BY_LABEL";
    public static final String EXTRA_FILTER_BY_MEDIA_TYPE = "EXTRA_FILTER_BY_MEDIA_TYPE";

    private FullSourceView fullSourceView;
    private SourceFilteredViewController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        // The ids come as numbers from the app's callers and as text from an outside start.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Controller globalController = Controller.getInstance();
        MediaSourcePlugin plugin = (MediaSourcePlugin) globalController.getRefreshablePluginManager()
                .getRefreshablePlugin(Integer.parseInt(String.valueOf(extras.get(DisplayManager.REFRESHABLE_PLUGIN_ID_PARAM))));
        fullSourceView = (FullSourceView) plugin.createSourceDetailedWidget();
        ((Fragment) fullSourceView).setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), (Fragment) fullSourceView).commitNow();

        FullSourceViewController viewController = (FullSourceViewController) fullSourceView.getController();
        if (extras.get(EXTRA_FILTER_BY_LABEL) != null) {
            long labelId = Long.parseLong(String.valueOf(extras.get(EXTRA_FILTER_BY_LABEL)));
            viewController.filter(globalController.getLabels().getLabel(labelId));
            controller = new BasicSourceLabelFilteredViewController(globalController, this, plugin, labelId);
        } else {
            controller = new SourceFilteredViewController(globalController, this, plugin);
        }
        if (extras.getString(EXTRA_FILTER_BY_MEDIA_TYPE) != null) {
            viewController.filterByMediaType(extras.getString(EXTRA_FILTER_BY_MEDIA_TYPE));
        }
        controller.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public FullSourceView getCurrentFullSourceVIew() {
        return fullSourceView;
    }

    @Override
    public void reloadOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void onAllItemsRemovedFromLabel() {
        controller.onAllItemsRemovedFromLabel();
    }

    @Override
    public void onAllItemsRemovedFromArtist() {
        controller.onAllItemsRemovedFromArtist();
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.UNDEFINED_SCREEN_ID;
    }
}
