package com.gallavio.media.sapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the returned twins ids.
 */
public class GetTwinsWrapper {

    /**
     * Null when the response has no "ids" key.
     */
    @SerializedName("ids") @Expose private List<Long> ids = null;

    /**
     * Get the List of twins ids.
     * @return the list of twins ids.
     */
    public List<Long> getIds() {
        return ids;
    }

}
