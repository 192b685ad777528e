package com.gallavio.client.source.filters;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The filters of one view, at most one of each kind. At most one of them is meant to be active
 * (the one the user chose); the others (a folder tree, for instance) are kept beside it.
 */
public class ViewFilterManager {

    private final Map<ViewFilter.ID, ViewFilter> filters = new LinkedHashMap<>();

    /**
     * Stores the filter in place of the former one of its kind; a null filter is ignored.
     */
    public synchronized void addFilter(ViewFilter filter) {
        if (filter != null) {
            filters.put(filter.getFilterId(), filter);
        }
    }

    public synchronized ViewFilter getViewFilterById(ViewFilter.ID id) {
        return filters.get(id);
    }

    /**
     * @return the value filtered by for the kind, or null when there is no such filter
     */
    public synchronized Object getFilterById(ViewFilter.ID id) {
        ViewFilter filter = filters.get(id);
        return filter != null ? filter.getFilter() : null;
    }

    public synchronized void removeFilter(ViewFilter.ID id) {
        filters.remove(id);
    }

    /**
     * Marks every stored filter inactive.
     */
    public synchronized void resetFiltersActiveState() {
        for (ViewFilter filter : filters.values()) {
            filter.setActive(false);
        }
    }

    /**
     * @return the active filter, or null when none is active
     */
    public synchronized ViewFilter getActiveFilter() {
        for (ViewFilter filter : filters.values()) {
            if (filter.isActive()) {
                return filter;
            }
        }
        return null;
    }

    public synchronized void clearFilters() {
        filters.clear();
    }
}
