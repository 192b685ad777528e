package com.gallavio.client.source.filters;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.customization.Customization;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;

/**
 * One filter of a full source view: the value the items are filtered by (a label, a folder, a
 * service, a media type...), the kind of filter it is, and whether it is the view's active one.
 * A view keeps its filters in a {@link ViewFilterManager}; a {@link ViewFilterFactory} makes them.
 */
public abstract class ViewFilter<T> {

    public enum ID {
        LABEL,
        FOLDER,
        FOLDER_TREE,
        SERVICE,
        MEDIA_TYPE,
        FILE_EXTENSION,
        FAVORITE,
        ARTISTS,
        LOCAL_ONLY,
        ALREADY_UPLOADED,
        DATE_RANGE,
        SHARED
    }

    protected T filter;

    protected Controller mainController;
    protected Customization customization;
    protected RefreshablePlugin plugin;

    private ID id;
    private boolean active;

    public ViewFilter(T filter) {
        this.filter = filter;
    }

    /**
     * Called by the factory that makes the filter.
     */
    void init(ID id, Controller controller, RefreshablePlugin plugin) {
        this.id = id;
        this.mainController = controller;
        this.customization = controller != null ? controller.getCustomization() : null;
        this.plugin = plugin;
    }

    public ID getFilterId() {
        return id;
    }

    public T getFilter() {
        return filter;
    }

    /**
     * Replaces the value filtered by, keeping the kind and the active state.
     */
    public void updateFilter(T filter) {
        this.filter = filter;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The title of a view filtered by this filter; empty when the filter gives none.
     */
    public String getActionBarTitle(Localization loc) {
        return "";
    }

    /**
     * The image shown when a view filtered by this filter has no content.
     */
    public int getNoContentResource() {
        return getResourceById(getFilterId());
    }

    protected abstract int getResourceById(ID id);

    @Override
    public String toString() {
        return "ViewFilter{" + id + "=" + filter + (active ? ", active" : "") + "}";
    }
}
