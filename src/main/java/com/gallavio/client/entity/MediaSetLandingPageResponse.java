package com.gallavio.client.entity;

/**
 * The answer to saving a media set: the address of its landing page (the link to share) and the
 * set's id.
 */
public class MediaSetLandingPageResponse {

    private final String url;
    private final String setId;

    public MediaSetLandingPageResponse(String url, String setId) {
        this.url = url;
        this.setId = setId;
    }

    public String getUrl() {
        return url;
    }

    public String getSetId() {
        return setId;
    }
}
