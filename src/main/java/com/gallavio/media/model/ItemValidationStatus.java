package com.gallavio.media.model;

import com.google.gson.annotations.SerializedName;

/**
 * The content validation state of an uploaded item: asked for by id, answered with a status
 * code ("U" unvalidated, "V"/"A" under validation, "C" copyrighted, "I" illicit, "X" infected,
 * "F" failed; none when valid).
 */
public class ItemValidationStatus {

    @SerializedName("id")
    private Long id;

    @SerializedName("status")
    private String status;

    public ItemValidationStatus(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }
}
