/*
 * Binds a list of items to holders made by the factory and passes each holder the grid's column
 * count so it can size itself; update swaps in a new list and redraws every row.
 */
package com.gallavio.ui.common.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter over a list of items, replaced as a whole by {@link #update}.
 */
public class RecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> implements SpannableAdapter {

    private final BaseViewHolderFactory<T> viewHolderFactory;
    private List<T> items;
    /**
     * One column until setSpanCount sets another count.
     */
    private int spanCount = 1;

    public RecyclerViewAdapter(List<T> items, BaseViewHolderFactory<T> viewHolderFactory) {
        this.items = items;
        this.viewHolderFactory = viewHolderFactory;
    }

    /**
     * Shows the new list; every row is bound again.
     */
    public void update(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewHolderFactory.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        holder.setCurrentItem(items.get(position), spanCount);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void setSpanCount(int spanCount) {
        // Only rows bound after this call get the new count; rows already shown keep the old one
        // until they are bound again, since this method does not notify the adapter.
        this.spanCount = spanCount;
    }
}
