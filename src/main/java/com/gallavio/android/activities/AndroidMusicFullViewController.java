package com.gallavio.android.activities;

import android.database.Cursor;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.order.MediaOrderedView;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller of the list of music tracks: the items of the data table in the music order,
 * narrowed by the search and the artist filter. Music has no folders.
 */
public class AndroidMusicFullViewController extends AndroidChronologicalSourceViewController {

    public AndroidMusicFullViewController(FullSourceView view, Controller controller) {
        super(view, controller);
    }

    /**
     * Reads the data table: the projection of the plugin, over the rows the ordered view selects,
     * in its order.
     */
    @Override
    protected Cursor internalComputeMetadataCursor() {
        MediaOrderedView orderedView = createMediaOrderedView();
        if (StringUtil.isNotNullNorEmpty(getSearchFilter())) {
            orderedView.setFilter(getFilterFromSearch(), getSearchFilter());
        }
        String selection = orderedView.getSelection();
        List<String> args = new ArrayList<String>();
        for (String arg : orderedView.getSelectionArgs()) {
            args.add(arg);
        }
        if (isFilteredByArtist()) {
            selection = (selection == null ? "" : selection + " AND ") + "trackArtist = ?";
            args.add(getArtistFilter());
        }
        return queryDataTable(selection, args, orderedView.getSortOrder());
    }
}
