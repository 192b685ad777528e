/*
 * Artist filter whose action bar title is the artist name itself, except that the literal Various
 * Artists is replaced by a localized page title.
 */
package com.gallavio.android.source.filters;

import com.gallavio.client.localization.Localization;

public class ViewArtistFilter extends AndroidViewFilter<String> {

    public ViewArtistFilter(String filter) {
        super(filter);
    }

    @Override
    public ID getFilterId() {
        return ID.ARTISTS;
    }

    @Override
    public String getActionBarTitle(Localization loc) {
        return "Various Artists".equals(filter) ?
                loc.getLanguage("various_artists_page_title") :
                filter;
    }
}
