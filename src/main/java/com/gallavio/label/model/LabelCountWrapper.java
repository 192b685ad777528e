package com.gallavio.label.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the label count answer: {"count": n}.
 */
public class LabelCountWrapper {

    @SerializedName("count")
    private Integer count;

    public Integer getCount() {
        return count;
    }
}
