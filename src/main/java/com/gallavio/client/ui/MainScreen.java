package com.gallavio.client.ui;

import com.gallavio.client.ui.view.RefreshablePluginViewContainer;

/**
 * Top-level screen that also hosts refreshable plugin views.
 */
public interface MainScreen extends Screen, RefreshablePluginViewContainer {

    /**
     * Key of the extra that carries a widget id to this screen.
     */
    public static final String EXTRA_WIDGET_ID = "EXTRA_WIDGET_ID";

    /**
     * Asks to the main screen to hide the drawer if it is visible.
     */
    void hideDrawer();

    /**
     * Add the given runnable to the list of runnables to be executed when
     * the drawer is in idle state again
     */
    void setDrawerIdleRunnable(Runnable runnable);

    void setSelectedBottomBarItemId(int bottomBarItemId);

    void setTitle(String title);

    void showInvitationToRate();

    void close();

    void updateSideMenuBannerVisibility(boolean isProductUpdated);

    int getSelectedItemPluginId();

    public void reportSessionToMonitor();
}
