package com.gallavio.android.source.media.music;

import android.view.Menu;
import android.view.MenuInflater;

import com.gallavio.android.activities.AndroidFullSourceView;
import com.gallavio.android.activities.AndroidMusicFullViewController;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.FullSourceViewController;

/**
 * The view of the full list of music tracks.
 */
public class MusicFullView extends AndroidFullSourceView {

    @Override
    protected FullSourceViewController createController() {
        return new AndroidMusicFullViewController(this, globalController);
    }

    @Override
    protected void setVisibilityForLayoutItem() {
        // Music never shows the layout item. It is hidden again after every menu preparation by
        // super.
        layoutMenuItem.setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        setVisibilityForLayoutItem();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The upload menu is inflated only for the unfiltered list. Subclasses supply their own
        // menu through getMenuRes.
        if (!getController().isFiltered()) {
            menuInflater.inflate(getMenuRes(), menu);
        }
    }

    protected int getMenuRes() {
        return R.menu.fullsource_upload;
    }

    @Override
    protected int getRefreshablePluginId() {
        return 512;
    }
}
