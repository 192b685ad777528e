package com.gallavio.client.source.order;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.storage.Table;

/**
 * A view ordered by one criterion, such as a date.
 */
public class ChronologicalOrderedView extends MediaOrderedView {

    private final MediaOrderingCriterion criterion;

    /**
     * @param criterion the order; null for a view that gives its own {@link #getSortOrder()}
     */
    public ChronologicalOrderedView(Table table, SourcePlugin sourcePlugin, Controller controller,
            MediaOrderingCriterion criterion) {
        super(table, sourcePlugin, controller);
        this.criterion = criterion;
    }

    @Override
    public String getSortOrder() {
        return criterion.getOrderColumn();
    }
}
