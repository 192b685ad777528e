package com.gallavio.client.source.order;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.services.Service;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of a source's table as a view shows them: their order and the filters the view
 * offers. A filter adds conditions on columns, each with one argument.
 */
public abstract class MediaOrderedView {

    protected final Table table;
    protected final SourcePlugin sourcePlugin;
    protected final Controller controller;

    /** Column to its condition text (such as " LIKE ?"), in the order added. */
    protected final Map<String, String> selectionParameters = new LinkedHashMap<String, String>();
    /** The arguments of the conditions, in the same order. */
    protected final List<String> args = new ArrayList<String>();

    protected MediaOrderedView(Table table, SourcePlugin sourcePlugin, Controller controller) {
        this.table = table;
        this.sourcePlugin = sourcePlugin;
        this.controller = controller;
    }

    /**
     * The ORDER BY text of the view.
     */
    public abstract String getSortOrder();

    /**
     * Filters the view by the filter type with the searched text; any former filter is dropped.
     */
    public void setFilter(String type, String search) {
        selectionParameters.clear();
        args.clear();
        getSpecificSelectionInfo(type, search);
    }

    /**
     * The WHERE text of the filter (conditions joined by AND), or null when unfiltered.
     */
    public String getSelection() {
        if (selectionParameters.isEmpty()) {
            return null;
        }
        StringBuilder selection = new StringBuilder();
        for (Map.Entry<String, String> parameter : selectionParameters.entrySet()) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append(parameter.getKey()).append(parameter.getValue());
        }
        return selection.toString();
    }

    public String[] getSelectionArgs() {
        return args.toArray(new String[0]);
    }

    /**
     * Adds the conditions of the filter type; a view without filters adds none.
     */
    protected void getSpecificSelectionInfo(String type, String search) {
    }

    /**
     * Adds the filter types the view offers.
     */
    public void fillChildrenFilters(List<String> filtersList) {
    }

    /**
     * The filter types the view offers, or only "NONE" when it offers none.
     *
     * @param serviceFilter the service the view is restricted to, or null
     */
    public List<String> getAvailableFilters(Service serviceFilter) {
        List<String> filters = new ArrayList<String>();
        fillChildrenFilters(filters);
        if (filters.isEmpty()) {
            filters.add("NONE");
        }
        return filters;
    }
}
