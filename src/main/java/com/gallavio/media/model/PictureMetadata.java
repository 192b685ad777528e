package com.gallavio.media.model;

import com.google.gson.annotations.SerializedName;

/**
 * A favourite picture as the SAPI picture metadata lists it: its id, name and the view url
 * (relative to the response's media server url).
 */
public class PictureMetadata {

    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("viewurl")
    private String viewurl;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getViewurl() {
        return viewurl;
    }
}
