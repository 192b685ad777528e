package com.gallavio.client.source.filters;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * Makes the filters of the views of one plugin. Each platform says which ViewFilter class stands
 * for each kind of filter.
 */
public abstract class ViewFilterFactory {

    protected final Controller controller;
    protected final RefreshablePlugin plugin;

    public ViewFilterFactory(Controller controller, RefreshablePlugin plugin) {
        this.controller = controller;
        this.plugin = plugin;
    }

    /**
     * @return the filter of the kind over the value, or null when the factory has none for it
     */
    public ViewFilter createFilter(ViewFilter.ID id, Object filter) {
        ViewFilter viewFilter = newFilter(id, filter);
        if (viewFilter != null) {
            viewFilter.init(id, controller, plugin);
        }
        return viewFilter;
    }

    protected abstract ViewFilter newFilter(ViewFilter.ID id, Object filter);
}
