package com.gallavio.android.activities;

import com.gallavio.androidsync.R;
import com.gallavio.client.ui.SourceFilteredView;
import com.gallavio.client.ui.view.FullSourceView;

/**
 * A source's items filtered by an album or an artist; the filtered view is not in the build yet,
 * so this screen has no full source view.
 */
public class AndroidSourceFilteredView extends ContentNotInBuildScreen implements SourceFilteredView {

    @Override
    protected int getTitleResId() {
        return R.string.source_filtered_view_title;
    }

    /**
     * @return null: the filtered full source view is not in the build yet
     */
    @Override
    public FullSourceView getCurrentFullSourceVIew() {
        return null;
    }

    @Override
    public void reloadOptionsMenu() {
        invalidateOptionsMenu();
    }
}
