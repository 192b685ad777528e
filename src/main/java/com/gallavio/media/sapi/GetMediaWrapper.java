package com.gallavio.media.sapi;

import com.gallavio.media.model.Item;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Page of media items. media stays null when the response omits it, and more defaults to false.
 */
public class GetMediaWrapper {

    @SerializedName("media") @Expose
    private List<Item> media = null;
    @SerializedName("more") @Expose
    private boolean more = false;

    /**
     * Returns the list of {@link Item} requested.
     * @return the list of {@link Item} requested.
     */
    public List<Item> getMedia() {
        return media;
    }

    /**
     * Returns if there are more media items to get.
     * @return if there are more media items to get.
     */
    public boolean hasMore() {
        return more;
    }

}
