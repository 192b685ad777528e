/*
 * Gson target for a metadata reply, holding a media server URL string and a list of
 * PictureMetadata, each with a plain getter and setter.
 */
package com.gallavio.media.sapi;

import com.gallavio.media.model.PictureMetadata;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MetadataResponse {

    @SerializedName("mediaserverurl")
    private String mediaServerUrl;

    /**
     * The field name is singular, but it holds the whole "pictures" list, and it stays null when
     * the JSON has no such key.
     */
    @SerializedName("pictures")
    private List<PictureMetadata> picture;


    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public void setMediaServerUrl(final String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public List<PictureMetadata> getPicture() {
        return picture;
    }

    public void setPicture(final List<PictureMetadata> picture) {
        this.picture = picture;
    }

}
