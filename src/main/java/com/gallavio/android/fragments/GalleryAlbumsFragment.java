/*
 * Creates a grid fragment of detailed album labels by filling LabelsFragment's argument bundle
 * with the origins, provider type, layout type and minimum cell size to use.
 */
package com.gallavio.android.fragments;

import android.content.Context;
import android.os.Bundle;

import com.gallavio.android.activities.LabelsFragment;
import com.gallavio.androidsync.R;
import com.gallavio.client.source.Labels;

/**
 * Gallery albums grid, detailed labels provider used
 */
public class GalleryAlbumsFragment extends LabelsFragment {

    /**
     * Reads the minimum cell size from the context's resources, so a Context is needed at creation
     * time.
     */
    public static GalleryAlbumsFragment create(Context context) {
        GalleryAlbumsFragment fragment = new GalleryAlbumsFragment();

        Bundle args = new Bundle();

        args.putInt("REFRESHABLE_PLUGIN_ID_PARAM", 2048);
        args.putStringArray("EXTRA_LABELS_VIEW_ORIGINS",
                new String[] {Labels.Origin.DEFAULT.toString(), Labels.Origin.SHARED.toString()});
        args.putString("EXTRA_LABELS_PROVIDER_TYPE", "ALBUMS_DETAILED");
        args.putString("EXTRA_LAYOUT_TYPE", "GRID");
        // The dimension is converted to whole pixels for this device.
        args.putInt("EXTRA_LAYOUT_MIN_CELL_SIZE", context.getResources().getDimensionPixelSize(R.dimen.common_preview_pixel_width));

        fragment.setArguments(args);
        return fragment;
    }
}
