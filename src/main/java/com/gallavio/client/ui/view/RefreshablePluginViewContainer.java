package com.gallavio.client.ui.view;

/**
 * A screen hosting a plugin's view, told when the label or artist that view is filtered by has no
 * item left.
 */
public interface RefreshablePluginViewContainer {

    void onAllItemsRemovedFromLabel();

    void onAllItemsRemovedFromArtist();
}
