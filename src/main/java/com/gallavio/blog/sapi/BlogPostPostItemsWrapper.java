package com.gallavio.blog.sapi;

import com.gallavio.media.model.Item;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Convenience class used to wrap post items involved in a SAPI call
 */
public class BlogPostPostItemsWrapper {

    /**
     * Maps the response's "media" array onto the item list.
     */
    @SerializedName("media")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
