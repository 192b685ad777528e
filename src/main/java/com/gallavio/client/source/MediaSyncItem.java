package com.gallavio.client.source;

import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.source.MediaJSONObject;

/**
 * An item of a media source as the server describes it: its key (the server id), media type and
 * JSON metadata. The sync state ('N' new, 'U' updated, 'D' deleted), the parent folder and the
 * local content path are given by the sync calls; the rows filled from the item don't use them.
 */
public class MediaSyncItem {

    private final String type;
    private final MediaJSONObject mediaJSONObject;
    private String guid;

    public MediaSyncItem(String key, String type, char state, String parent, JSONObject json, String contentPath) {
        this.guid = key;
        this.type = type;
        this.mediaJSONObject = new MediaJSONObject(json);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * The item's server id; the key until set otherwise.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * The media type ("picture", "video", "audio", "file").
     */
    public String getType() {
        return type;
    }

    public MediaJSONObject getMediaJSONObject() {
        return mediaJSONObject;
    }
}
