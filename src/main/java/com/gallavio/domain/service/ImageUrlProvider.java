package com.gallavio.domain.service;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.util.StringUtil;

/**
 * Builds the SAPI thumbnail download urls of an item ({base}/sapi/download/thumbnail?action=get):
 * the item id, the size wanted ("small" for grid tiles, "big" for previews) and, when known, the
 * download id (the item's version tag) so that a changed item gets a new url.
 */
public class ImageUrlProvider implements IImageUrlProvider {

    private static final String THUMBNAIL_PATH = "/sapi/download/thumbnail?action=get";
    private static final String SIZE_SMALL = "small";
    private static final String SIZE_BIG = "big";

    private final Configuration configuration;

    public ImageUrlProvider(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public String getUrlForSmallThumbnail(String originalUrl) {
        return getUrlForSmallThumbnail(originalUrl, null);
    }

    @Override
    public String getUrlForSmallThumbnail(String originalUrl, String downloadId) {
        return buildUrl(originalUrl, SIZE_SMALL, downloadId);
    }

    @Override
    public String getUrlForBigThumbnail(String originalUrl) {
        return getUrlForBigThumbnail(originalUrl, null);
    }

    @Override
    public String getUrlForBigThumbnail(String originalUrl, String downloadId) {
        return buildUrl(originalUrl, SIZE_BIG, downloadId);
    }

    private String buildUrl(String itemId, String size, String downloadId) {
        StringBuilder url = new StringBuilder(configuration.getBaseServerAddress())
                .append(THUMBNAIL_PATH)
                .append("&id=").append(itemId)
                .append("&size=").append(size);
        if (StringUtil.isNotNullNorEmpty(downloadId)) {
            url.append("&downloadid=").append(downloadId);
        }
        return url.toString();
    }
}
