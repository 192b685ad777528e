package com.gallavio.client.ui.view;

/**
 * Told when a view of the client UI is long-pressed.
 */
public interface OnLongClickListener {

    void onLongClick();
}
