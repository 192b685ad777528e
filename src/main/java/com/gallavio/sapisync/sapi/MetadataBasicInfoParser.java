package com.gallavio.sapisync.sapi;

import com.gallavio.client.entity.MetadataBasicInfo;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;

import io.reactivex.Maybe;

/**
 * Reads a MetadataBasicInfo from the JSON of one SAPI item: "id", "origin", "creationdate" and the
 * biggest of its "thumbnails" (by "size").
 */
public class MetadataBasicInfoParser {

    /**
     * Empty for a null item; a malformed item (no "id") fails the Maybe with the JSONException.
     */
    public Maybe<MetadataBasicInfo> parseMetadataBasicInfo(JSONObject item) {
        if (item == null) {
            return Maybe.empty();
        }
        return Maybe.fromCallable(() -> new MetadataBasicInfo(
                Long.parseLong(item.getString(JsonConstants.JSON_FIELD_ID)),
                item.optString(JsonConstants.JSON_FIELD_ORIGIN, null),
                getBigThumbnailUrl(item.optJSONArray(JsonConstants.JSON_FIELD_THUMBNAILS)),
                item.optLong(JsonConstants.JSON_FIELD_CREATIONDATE, 0L)));
    }

    private static String getBigThumbnailUrl(JSONArray thumbnails) throws JSONException {
        String url = null;
        long biggest = -1;
        if (thumbnails != null) {
            for (int i = 0; i < thumbnails.length(); i++) {
                JSONObject thumbnail = thumbnails.getJSONObject(i);
                long size = Long.parseLong(thumbnail.optString("size", "0"));
                if (size > biggest) {
                    biggest = size;
                    url = thumbnail.optString(JsonConstants.JSON_FIELD_URL, null);
                }
            }
        }
        return url;
    }
}
