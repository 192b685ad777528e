package com.gallavio.client.source;

/**
 * The items a view shows, in the order shown.
 */
public interface MediaSetView {

    int getCount();

    /** @return the id of the item at the position */
    Long getItemAt(int position);
}
