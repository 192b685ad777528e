package com.gallavio.client.entity;

import org.joda.time.DateTime;

/**
 * The few facts about one cloud item that the picture of the day needs: its guid, where it comes
 * from ("omh" for an item of the user's own cloud), the address of its biggest thumbnail and when
 * it was taken (milliseconds). Kept in the store as it is.
 */
public class MetadataBasicInfo {

    private final long guid;
    private final String origin;
    private final String bigThumbUrl;
    private final long creationDate;

    public MetadataBasicInfo(long guid, String origin, String bigThumbUrl, long creationDate) {
        this.guid = guid;
        this.origin = origin;
        this.bigThumbUrl = bigThumbUrl;
        this.creationDate = creationDate;
    }

    public long getGuid() {
        return guid;
    }

    public String getOrigin() {
        return origin;
    }

    public String getBigThumbUrl() {
        return bigThumbUrl;
    }

    public DateTime getCreationDate() {
        return new DateTime(creationDate);
    }
}
