package com.gallavio.android.source.media.gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space around the tiles of a mosaic grid: half the space on each side of a tile, so two
 * neighbours are a whole space apart.
 */
public class MosaicSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public MosaicSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        outRect.set(half, half, half, half);
    }
}
