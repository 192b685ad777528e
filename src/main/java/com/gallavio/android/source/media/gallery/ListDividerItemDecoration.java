/*
 * Draws one divider drawable under every attached child of a RecyclerView, spanning the width
 * inside the list's horizontal padding.
 */
package com.gallavio.android.source.media.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gallavio.androidsync.R;

/**
 * Item decorator that draws a divider drawable below each child of a
 * RecyclerView, giving a list like look.
 */
public class ListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public ListDividerItemDecoration(Context context) {
        this.mDivider = ContextCompat.getDrawable(context, R.drawable.divider);
    }
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height; for example, a child ending at 120 px with a 4 px
            // margin and a 2 px drawable gets a divider from 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
