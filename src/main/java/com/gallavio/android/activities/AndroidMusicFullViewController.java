package com.gallavio.android.activities;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.view.FullSourceView;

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
     * Music narrows by the artist filter instead of the media type.
     */
    @Override
    protected String narrowSelection(String selection, List<String> args) {
        if (isFilteredByArtist()) {
            selection = (selection == null ? "" : selection + " AND ") + "trackArtist = ?";
            args.add(getArtistFilter());
        }
        return selection;
    }
}
