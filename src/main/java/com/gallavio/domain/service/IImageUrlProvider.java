package com.gallavio.domain.service;

/**
 * Provider of the modified url needed by sAPI to download an image thumbnail.
 */
public interface IImageUrlProvider {

    /**
     * Provider the modified URL with the API for the thumbnail and
     * preview.
     *
     * @param originalUrl the URL of the item
     * @return the modified url
     */
    String getUrlForSmallThumbnail(String originalUrl);

    /**
     * Provider the modified URL with the API for the thumbnail and
     * preview.
     *
     * @param originalUrl the URL of the item
     * @param downloadId the original downloadId
     * @return the modified url
     */
    String getUrlForSmallThumbnail(String originalUrl, String downloadId);

    /**
     * Provider the modified URL with the API for the thumbnail and
     * preview.
     *
     * @param originalUrl the URL of the item
     * @return the modified url
     */
    String getUrlForBigThumbnail(String originalUrl);

    /**
     * Provider the modified URL with the API for the thumbnail and
     * preview.
     *
     * @param originalUrl the URL of the item
     * @param downloadId the original downloadId
     * @return the modified url
     */
    String getUrlForBigThumbnail(String originalUrl, String downloadId);
}
