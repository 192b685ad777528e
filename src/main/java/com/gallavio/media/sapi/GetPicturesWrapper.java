package com.gallavio.media.sapi;

import com.gallavio.media.model.Picture;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Pictures parsed from the "pictures" key. The list is null when the response omits that key.
 */
public class GetPicturesWrapper {

    @SerializedName("pictures") @Expose
    private List<Picture> pictures = null;

    /**
     * Returns the list of {@link Picture} requested.
     * @return the list of {@link Picture} requested.
     */
    public List<Picture> getPictures() {
        return pictures;
    }

}
