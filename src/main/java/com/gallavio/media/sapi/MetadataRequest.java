/*
 * Request body pairing a list of ids with a list of wanted field names, which Gson serializes
 * under "ids" and "fields".
 */
package com.gallavio.media.sapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MetadataRequest {

    @SerializedName("ids") List<Long> ids;
    @SerializedName("fields") List<String> fields;

    public MetadataRequest(final List<Long> ids, final List<String> fields) {
        this.ids = ids;
        this.fields = fields;
    }

}
