/*
 * Chronological view of the gallery source. It adds the upload menu and a view-by item only when
 * the view is not filtered, fills the empty placeholder with gallery texts, picks its thumbnail
 * layout from the filter arguments and reports a gallery screen event when asked.
 */
package com.gallavio.android.source.media.gallery;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.monitor.Monitorable;
import com.gallavio.android.activities.AndroidChronologicalSourceView;
import com.gallavio.androidsync.R;
import com.gallavio.client.controller.FeaturesHelper;
import com.gallavio.client.controller.ServerCaps;
import com.gallavio.client.ui.ThumbnailsGridView;

/**
 * Gallery chronological view.
 */
public class GalleryChronologicalView extends AndroidChronologicalSourceView implements Monitorable {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A filtered view gets no upload entries.
        if (!getController().isFiltered()) {
            inflater.inflate(R.menu.fullsource_upload, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setVisibilityForViewByItem() {
        // When the view is filtered, the view-by item keeps whatever visibility it already has.
        // Otherwise its visibility follows the server's support for the uploaded field.
        if (!getController().isFiltered()) {
            mViewByMenuItem.setVisible(FeaturesHelper.isFeatureSupported(ServerCaps.Feature.UPLOADED_FIELD_ON_SERVER));
        }
    }

    /** The gallery's own texts in the placeholder shown while it has no item. */
    @Override
    protected void inflateEmptyView(ViewGroup placeholder) {
        super.inflateEmptyView(placeholder);
        TextView text = placeholder.findViewById(R.id.sourceviewplaceholder_lblTitle);
        // Each label is set only if the placeholder layout contains it.
        if (text != null) {
            text.setText(localization.getLanguage("source_placeholder_gallery_title"));
        }
        text = placeholder.findViewById(R.id.sourceviewplaceholder_lblPlaceholder);
        if (text != null) {
            text.setText(localization.getLanguage("source_placeholder_gallery_text"));
        }
    }

    @Override
    protected int getRefreshablePluginId() {
        return 2048;
    }

    @Override
    public ThumbnailsGridView.LayoutType getLayoutType() {
        Bundle args = getArguments();
        // Only the magic-folder filter gives Grid; every other filter, and a missing bundle, give
        // Mosaic. The label key is tested first, so a bundle holding both the label and
        // magic-folder keys gives Mosaic.
        if (args != null) {
            if (args.containsKey("EXTRA_FILTER_BY_LABEL")) {
                return ThumbnailsGridView.LayoutType.Mosaic;
            } else if (args.containsKey("EXTRA_FILTER_BY_MAGIC_FOLDER")) {
                return ThumbnailsGridView.LayoutType.Grid;
            } else if (args.containsKey("EXTRA_FILTER_BY_SERVICE")) {
                return ThumbnailsGridView.LayoutType.Mosaic;
            } else if (args.containsKey("EXTRA_FILTER_BY_MEDIA_TYPE")) {
                return ThumbnailsGridView.LayoutType.Mosaic;
            }
        }
        return ThumbnailsGridView.LayoutType.Mosaic;
    }

    @Override
    public void reportSessionToMonitor() {
        // Sends the gallery screen event to the analytics monitor.
        Analytics.monitor.sendEvent(Event.SCREEN_GALLERY_VIEW);
    }
}
