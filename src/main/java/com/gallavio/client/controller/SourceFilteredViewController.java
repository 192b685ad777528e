/*
 * Connects a source-filtered screen to the message bus and the display manager. onCreate registers
 * this handler for RefreshMessage and onDestroy removes it, so the two must be called in that
 * order. receiveMessage reacts only to refresh messages about its own plugin and, on code 1,
 * refreshes the action bar title of the view's current full source view. The label and artist
 * removal callbacks hide the screen through the display manager captured from the controller at
 * construction.
 */
package com.gallavio.client.controller;

import com.gallavio.client.engine.RefreshMessage;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.DisplayManager;
import com.gallavio.client.ui.SourceFilteredView;
import com.gallavio.client.ui.view.FullSourceView;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

public class SourceFilteredViewController implements BusMessageHandler {
    protected SourceFilteredView sourceFilteredView;
    protected RefreshablePlugin refreshablePlugin;
    protected DisplayManager displayManager;

    public SourceFilteredViewController(Controller controller, SourceFilteredView sourceFilteredView, RefreshablePlugin refreshablePlugin) {
        this.sourceFilteredView = sourceFilteredView;
        this.refreshablePlugin = refreshablePlugin;
        this.displayManager = controller.getDisplayManager();
    }

    public void onResume() {
    }

    public void onCreate() {
        // Until this runs, receiveMessage gets no refresh messages, and without the matching
        // unregister in onDestroy the handler stays registered after the screen goes away.
        BusService.registerMessageHandler(RefreshMessage.class, this);
    }

    public void onDestroy() {
        BusService.unregisterMessageHandler(RefreshMessage.class, this);
    }

    public boolean runOnSeparateThread() {
        return false;
    }

    public void onAllItemsRemovedFromLabel() {
        hideSourceFilteredView();
    }

    public void onAllItemsRemovedFromArtist() {
        hideSourceFilteredView();
    }

    private void hideSourceFilteredView() {
        displayManager.hideScreen(sourceFilteredView);
    }

    protected void updateTitle() {
        FullSourceView currentFullSourceVIew = sourceFilteredView.getCurrentFullSourceVIew();
        // The view may have no current full source view, in which case the title is left
        // unchanged.
        if(currentFullSourceVIew != null) {
            currentFullSourceVIew.getController().updateActionBarTitle();
        }
    }

    public void receiveMessage(BusMessage message) {
        if(message instanceof RefreshMessage) {
            RefreshMessage msg = (RefreshMessage)message;
            int code = msg.getCode();
            // Only refresh codes 0-2 for this plugin are relevant; the title is updated on code 1
            if(code == 0 || code == 1 || code == 2) {
                // This is an identity comparison, so messages for any other plugin instance, even
                // an equal one, are ignored.
                if(msg.getRefreshablePlugin() == refreshablePlugin) {
                    if(msg.getCode() == 1)
                        updateTitle();
                }
            }
        }
    }
}
