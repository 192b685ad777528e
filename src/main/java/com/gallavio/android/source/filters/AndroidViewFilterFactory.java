/*
 * Builds the Android view filter for a filter id and its value, when the base ViewFilterFactory
 * asks through newFilter.
 */
package com.gallavio.android.source.filters;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.filters.ViewFilter;
import com.gallavio.client.source.filters.ViewFilterFactory;

/**
 * The Android filters: labels and artists have their own titles, every other kind is a plain
 * AndroidViewFilter.
 */
public class AndroidViewFilterFactory extends ViewFilterFactory {

    public AndroidViewFilterFactory(Controller controller, RefreshablePlugin plugin) {
        super(controller, plugin);
    }

    @Override
    protected ViewFilter newFilter(ViewFilter.ID id, Object filter) {
        // The value's type must follow the id: LABEL needs a Label and ARTISTS a String, or the
        // cast throws ClassCastException. Any other id wraps the value as it is.
        switch (id) {
            case LABEL:
                return new ViewLabelFilter((Label) filter);
            case ARTISTS:
                return new ViewArtistFilter((String) filter);
            default:
                return new AndroidViewFilter<>(filter);
        }
    }
}
