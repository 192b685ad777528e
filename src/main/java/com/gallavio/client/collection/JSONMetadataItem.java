/*
 * Reads an item's metadata on demand from the server's JSON object, and the nested Picture, Video
 * and File classes add type-specific readers over the same object. Text getters go through
 * optText, so a missing field, a missing parent object or an empty string reads as null, and
 * numbers fall back to 0. JSON_METADATA_FIELDS names exactly the keys these getters read.
 */
package com.gallavio.client.collection;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;

/**
 * Metadata of an item as the server sends it ("name", "mediatype", "size", "creationdate",
 * "modificationdate", and for pictures the "exif" object, for videos "duration" and
 * "clientproperties"). Missing fields read as null or 0.
 */
public class JSONMetadataItem implements MetadataItem {

    /** The fields to ask the server for to fill a metadata item. */
    public static final JSONArray JSON_METADATA_FIELDS = new JSONArray()
            .put("name")
            .put("mediatype")
            .put("size")
            .put("creationdate")
            .put("modificationdate")
            .put("exif")
            .put("duration")
            .put("clientproperties");

    /**
     * Kept as given and read on every call, and subclasses read their extra fields from it.
     */
    protected final JSONObject json;

    public JSONMetadataItem(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getName() {
        return optText(json, "name");
    }

    @Override
    public String getMediaType() {
        return optText(json, "mediatype");
    }

    @Override
    public long getSize() {
        return json.optLong("size", 0L);
    }

    @Override
    public long getCreationDate() {
        return json.optLong("creationdate", 0L);
    }

    @Override
    public long getLastModificationDate() {
        return json.optLong("modificationdate", 0L);
    }

    /**
     * Package-visible so that MetadataItemFactory reads the media type by the same rule; a null
     * object, an absent key or an empty value gives null, so {"name":""} gives null and not an
     * empty name.
     */
    static String optText(JSONObject object, String name) {
        if (object == null || !object.has(name)) {
            return null;
        }
        String value = object.optString(name, null);
        return value == null || value.isEmpty() ? null : value;
    }

    public static class Picture extends JSONMetadataItem implements PictureMetadataItem {

        public Picture(JSONObject json) {
            super(json);
        }

        @Override
        public String getExifWidth() {
            // optJSONObject gives null when "exif" is missing or not an object, and optText turns
            // that into null instead of failing.
            return optText(json.optJSONObject("exif"), "width");
        }

        @Override
        public String getExifHeight() {
            return optText(json.optJSONObject("exif"), "height");
        }

        @Override
        public String getExifDeviceModel() {
            return optText(json.optJSONObject("exif"), "model");
        }
    }

    public static class Video extends JSONMetadataItem implements VideoMetadataItem {

        public Video(JSONObject json) {
            super(json);
        }

        @Override
        public int getVideoDuration() {
            // A missing duration reads as 0; the long value is narrowed to int.
            return (int) json.optLong("duration", 0L);
        }

        @Override
        public boolean isMovie() {
            // Without a clientproperties array the item is not a movie.
            JSONArray properties = json.optJSONArray("clientproperties");
            if (properties == null) {
                return false;
            }
            for (int i = 0; i < properties.length(); i++) {
                JSONObject property = properties.optJSONObject(i);
                // Entries that are not objects are skipped, and the first entry named like
                // IS_MOVIE decides, so a later duplicate is never read.
                if (property != null
                        && com.gallavio.upload.model.SupportedClientProperty.IS_MOVIE.getPropertyName()
                            .equals(property.optString("name"))) {
                    // Only the text "true", in any case, counts: "TRUE" gives true, while "1" or
                    // "yes" gives false.
                    return "true".equalsIgnoreCase(property.optString("value"));
                }
            }
            return false;
        }
    }

    public static class File extends JSONMetadataItem implements FileMetadataItem {

        public File(JSONObject json) {
            super(json);
        }
    }
}
