package com.gallavio.ui.common.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one item of type T.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Shows the item, sized for a list of spanCount columns.
     */
    public abstract void setCurrentItem(T item, int spanCount);

    public abstract T getCurrentItem();
}
