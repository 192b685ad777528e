package com.gallavio.client.ui.view;

/**
 * Makes the folder views of a view's folder list.
 */
public interface FolderViewFactory {
}
