/*
 * Stand-in for the RealNetworks RealTimes SDK (proprietary montage/story renderer and player,
 * not served by any registry). This build has no story engine: stories cannot be rendered or
 * played, and StoryPlayer.playStory reports that with a RealTimesException.
 * MediaItem: one photo or video given to a story, or a story video the engine saved. It holds
 * what the app sets and reads: media type, asset and thumbnail URIs, creation date, duration (0
 * until set), curation info, and the title (null: this stand-in never names an item).
 */
package com.real.realtimes;

import android.net.Uri;

import java.util.Date;

public class MediaItem {

    private final MediaType mediaType;
    private final String mediaUri;
    private Uri assetUri;
    private Uri thumbnailUri;
    private Date creationDate;
    private long duration;
    private Object curationInfo;
    private String title;

    public MediaItem(MediaType mediaType, String mediaUri) {
        this.mediaType = mediaType;
        this.mediaUri = mediaUri;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Uri getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(Uri assetUri) {
        this.assetUri = assetUri;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /** Duration in milliseconds; 0 until set. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The SDK's curation info type is not known (the app builds it in its own missing
     * CurationInfoFactory), so any value is accepted and kept.
     */
    public void setCurationInfo(Object curationInfo) {
        this.curationInfo = curationInfo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "MediaItem{" + mediaType + ", " + mediaUri + "}";
    }
}
