package com.gallavio.client.ui.view;

/**
 * Told when a view of the client UI is clicked.
 */
public interface OnClickListener {

    void onClick();
}
