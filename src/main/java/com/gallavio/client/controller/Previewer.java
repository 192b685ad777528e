package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.ui.Widget;

/**
 * Opens the items of one refreshable plugin in the open-item screen, starting at a position of the
 * items a QueryResultProvider gives.
 */
public class Previewer {

    private final RefreshablePlugin refreshablePlugin;
    private final Controller controller;

    public Previewer(RefreshablePlugin refreshablePlugin, Controller controller) {
        this.refreshablePlugin = refreshablePlugin;
        this.controller = controller;
    }

    /**
     * Opens with the default previewer options.
     */
    public void open(QueryResultProvider queryResultProvider, int startIndex, Widget previousWidget) {
        controller.getDisplayManager().showOpenItemScreen(refreshablePlugin, queryResultProvider, startIndex, previousWidget);
    }

    public void open(QueryResultProvider queryResultProvider, int startIndex, Widget previousWidget,
                     PreviewerOption previewerOption) {
        controller.getDisplayManager().showOpenItemScreen(refreshablePlugin, queryResultProvider, startIndex,
                previousWidget, previewerOption);
    }
}
