/*
 * Sizes each mosaic cell for a StaggeredGridLayoutManager. Width is the attached RecyclerView's
 * measured width split evenly across the span count, and height follows the item's thumbnail
 * aspect ratio. The ratio comes from the cursor's thumbnail_aspect_ratio column, then from the
 * item tuple's, then from the dimensions of the local thumbnail file, with a square cell as the
 * last fallback. onAttachedToRecyclerView must run before settleHolderViewSize, since it supplies
 * the view whose width is measured.
 */
package com.gallavio.android.activities.adapter;

import android.graphics.BitmapFactory;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.gallavio.client.source.ThumbnailCreationInfo;
import com.gallavio.client.source.ThumbnailsProvider;
import com.gallavio.client.ui.view.ThumbnailView;
import com.gallavio.client.ui.view.ThumbnailViewBinder;
import com.gallavio.client.ui.view.ThumbnailViewFactory;
import com.gallavio.client.ui.view.ThumbnailViewFactoryProvider;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

public class MosaicMediaMetadataRVAdapter extends MediaMetadataRVAdapter {

    private static final String TAG = MosaicMediaMetadataRVAdapter.class.getSimpleName();

    /**
     * Number of columns; it must be non-zero because it divides the width in integer arithmetic,
     * and setSpanCount affects only cells sized afterwards.
     */
    private int mSpanCount;
    private RecyclerView mAssignedRecyclerView;

    public MosaicMediaMetadataRVAdapter(ThumbnailViewFactoryProvider thumbViewFactoryProvider,
                                        ThumbnailViewBinder thumbViewBinder,
                                        MediaMetadataRVAdapter.MetadataSectionFactory sectionFactory,
                                        boolean useStickyHeaders,
                                        int spanCount) {
        super(thumbViewFactoryProvider, thumbViewBinder, sectionFactory, useStickyHeaders);

        mSpanCount = spanCount;
    }

    public void setSpanCount(int spanCount) {
        mSpanCount = spanCount;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAssignedRecyclerView = recyclerView;
    }

    @Override
    protected ThumbnailView createViewFromFactory(ThumbnailViewFactory thumbViewFactory) {
        // This adapter always asks the factory for mosaic thumbnail views.
        return thumbViewFactory.createMosaicThumbnailView();
    }

    @Override
    protected void settleHolderViewSize(BaseASyncCursorRVAdapter.MediaThumbnailViewHolder holder, int position) {

        // Example: a measured width of 1080 with a span count of 3 gives 360 px per cell. A
        // RecyclerView not yet measured gives 0, and the holder then keeps its current layout
        // params.
        int width = mAssignedRecyclerView.getMeasuredWidth() / mSpanCount;
        long id = getItemId(position);

        if (width > 0) {
            int height;
            // 0 means unknown. Each later source is consulted only while the ratio is still 0, and
            // a failed read is logged and leaves it at 0.
            double aspectRatioNormalized = 0;
            if (!skipCheckingThumbnailAspectRatioInDb()) {
                try {
                    aspectRatioNormalized = ThumbnailCreationInfo
                        .dbAspectRatioToPlainNormalized(mCursor.getLong(mCursor.getColumnIndex(
                            "thumbnail_aspect_ratio")));
                } catch (Exception e) {
                    Log.debug(TAG,
                        () -> "Exception while reading from tuple: " + e.getMessage());
                }
            }

            if (Double.compare(aspectRatioNormalized, 0) != 0) {
                // The ratio is width over height, so a 360 px cell with a ratio of 1.5 gets a
                // height of 240.
                height = (int) (width / aspectRatioNormalized);
            } else {
                // Second source: the stored item tuple for this id, used when the cursor gave no
                // ratio.
                Tuple tuple = getItemTuple(id);
                if (!skipCheckingThumbnailAspectRatioInDb()) {
                    try {
                        aspectRatioNormalized = ThumbnailCreationInfo
                            .dbAspectRatioToPlainNormalized(tuple.getLongField(tuple.getColIndexOrThrow(
                                "thumbnail_aspect_ratio")));
                    } catch (Exception e) {
                        Log.debug(TAG,
                            () -> "Exception while reading from tuple: " + e.getMessage());
                    }
                }
                if (Double.compare(aspectRatioNormalized, 0) == 0) {
                    ThumbnailsProvider.ThumbnailInfo thumbnailInfo = ThumbnailsProvider.getLocalThumbnails(tuple);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the image header, so the size is known without allocating a
                    // bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbnailInfo.thumbnailPath, options);

                    double imageHeight = options.outHeight;
                    double imageWidth = options.outWidth;

                    // A missing or undecodable file leaves a non-positive width, so the cell falls
                    // back to a square. Example: a 400x300 image in a 360 px cell gives 300 * (360
                    // / 400) = 270.
                    if (imageWidth > 0) {
                        double calculatedHeight = imageHeight * (width / imageWidth);
                        height = (int) calculatedHeight;
                    } else {
                        height = width;
                    }
                } else {
                    height = (int) (width / aspectRatioNormalized);
                }
            }

            holder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(width, height));
        }
    }

    /**
     * When true, both stored-ratio lookups are skipped and every cell is sized from its thumbnail
     * file.
     */
    protected boolean skipCheckingThumbnailAspectRatioInDb() {
        return false;
    }
}
