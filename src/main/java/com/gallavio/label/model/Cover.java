package com.gallavio.label.model;

/**
 * A label's cover: the server id of the item shown for it and, when given, the region of it to show.
 */
public class Cover {

    private Long coverItemId;

    private Boundary boundary;

    public Long getCoverItemId() {
        return coverItemId;
    }

    public void setCoverItemId(Long coverItemId) {
        this.coverItemId = coverItemId;
    }

    public Boundary getBoundary() {
        return boundary;
    }
}
