/*
 * Shows the full list of music tracks on top of AndroidFullSourceView, with an
 * AndroidMusicFullViewController as its controller. The layout menu item is kept hidden, and the
 * menu from getMenuRes is inflated only while the controller is not filtered. The empty-list
 * placeholder gets music-specific title and body texts. Subclasses change the menu by overriding
 * getMenuRes.
 */
package com.gallavio.android.source.media.music;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.widget.TextView;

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
        layoutMenuItem.setVisible(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs after the parent's prepare step, so the layout item stays hidden even if the parent
        // made it visible.
        setVisibilityForLayoutItem();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // A filtered list gets none of this menu; subclasses choose the menu through getMenuRes.
        if (!getController().isFiltered()) {
            menuInflater.inflate(getMenuRes(), menu);
        }
    }

    /** The music's own texts in the placeholder shown while the list has no track. */
    @Override
    protected void inflateEmptyView(ViewGroup placeholder) {
        super.inflateEmptyView(placeholder);
        TextView text = placeholder.findViewById(R.id.sourceviewplaceholder_lblTitle);
        // Each text is set only if the inflated placeholder contains that id; missing views are
        // skipped.
        if (text != null) {
            text.setText(localization.getLanguage("source_placeholder_music_title"));
        }
        text = placeholder.findViewById(R.id.sourceviewplaceholder_lblPlaceholder);
        if (text != null) {
            text.setText(localization.getLanguage("source_placeholder_music_text"));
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
