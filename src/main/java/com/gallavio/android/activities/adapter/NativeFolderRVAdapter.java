package com.gallavio.android.activities.adapter;

import android.content.Context;

import com.gallavio.client.controller.ThumbnailsGridViewController;
import com.gallavio.client.ui.view.ThumbnailViewBinder;
import com.gallavio.client.ui.view.ThumbnailViewFactoryProvider;

/**
 * Shows the items of the device's own (native) folders in the gallery's upload picker, after the
 * picker's other items. Its rows show the selection the picker's controller holds.
 */
public class NativeFolderRVAdapter extends MediaMetadataRVAdapter {

    private static final int VIEW_TYPE_BASE = 3200;

    private final ThumbnailsGridViewController controller;

    /**
     * @param context the screen's activity the rows are shown in (its views come from the
     *                factories of the provider)
     */
    public NativeFolderRVAdapter(Context context,
                                 ThumbnailsGridViewController controller,
                                 ThumbnailViewFactoryProvider thumbViewFactoryProvider,
                                 ThumbnailViewBinder thumbViewBinder,
                                 MetadataSectionFactory sectionFactory,
                                 boolean useStickyHeaders) {
        super(thumbViewFactoryProvider, thumbViewBinder, sectionFactory, useStickyHeaders);
        this.controller = controller;
    }

    /**
     * Distinct from the picker's main adapter, which is shown in the same wrapper.
     */
    @Override
    protected int getViewTypeBase() {
        return VIEW_TYPE_BASE;
    }

    @Override
    protected boolean isItemSelected(long id) {
        return controller.getSelectedItemsIds().contains(id);
    }
}
