package com.gallavio.ui.common.adapter;

import android.view.ViewGroup;

/**
 * Creates the holders of an adapter's items of type T, by view type.
 */
public interface BaseViewHolderFactory<T> {

    BaseViewHolder<T> createViewHolder(ViewGroup parent, int viewType);
}
