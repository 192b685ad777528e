package com.gallavio.client.source.order;

/**
 * How a view orders its items: the ORDER BY text over the metadata table, with its direction.
 */
public class MediaOrderingCriterion {

    private final String orderColumn;

    public MediaOrderingCriterion(String orderColumn) {
        this.orderColumn = orderColumn;
    }

    public String getOrderColumn() {
        return orderColumn;
    }
}
