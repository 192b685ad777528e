package com.gallavio.ui.common.adapter;

/**
 * An adapter shown in a grid, told how many columns it has.
 */
public interface SpannableAdapter {

    void setSpanCount(int spanCount);
}
