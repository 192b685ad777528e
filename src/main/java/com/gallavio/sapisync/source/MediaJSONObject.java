package com.gallavio.sapisync.source;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The JSON of one SAPI media item: "id", "name", "mediatype", "mimetype", "size", "creationdate",
 * "modificationdate", "url", "etag", "origin", "favorite", its "exif" values and its
 * "thumbnails" (each with "size", the longest side in pixels, and when known "width" and
 * "height").
 */
public class MediaJSONObject {

    private final JSONObject json;

    public MediaJSONObject(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getMediaType() {
        return json.optString("mediatype", null);
    }

    public String getMimeType() {
        return json.optString("mimetype", null);
    }

    public long getSize() {
        return json.optLong("size", 0);
    }

    public long getCreationDate() {
        return json.optLong("creationdate", 0);
    }

    /**
     * The modification date; the creation date when the item has none.
     */
    public long getModificationDate() {
        return json.optLong("modificationdate", getCreationDate());
    }

    public String getUrl() {
        return json.optString("url", null);
    }

    public String getEtag() {
        return json.optString("etag", null);
    }

    public String getOrigin() {
        return json.optString("origin", null);
    }

    public boolean isFavorite() {
        return json.optBoolean("favorite", false);
    }

    /**
     * The EXIF values by tag name ("Make", "Model", "Exif Image Width", ...), as strings; null
     * when the item has no EXIF.
     */
    public Hashtable<String, String> getExifs() {
        JSONObject exif = json.optJSONObject("exif");
        if (exif == null) {
            return null;
        }
        try {
            org.json.JSONObject values = new org.json.JSONObject(exif.toString());
            Hashtable<String, String> exifs = new Hashtable<>();
            for (Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                exifs.put(name, values.optString(name));
            }
            return exifs;
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /**
     * The item's thumbnails, in the server's order; empty when it has none.
     */
    public JSONFileThumbnail[] getThumbnails() {
        JSONArray array = json.optJSONArray("thumbnails");
        if (array == null) {
            return new JSONFileThumbnail[0];
        }
        JSONFileThumbnail[] thumbnails = new JSONFileThumbnail[array.length()];
        for (int i = 0; i < thumbnails.length; i++) {
            thumbnails[i] = new JSONFileThumbnail(array.optJSONObject(i));
        }
        return thumbnails;
    }

    /**
     * One thumbnail of an item.
     */
    public static class JSONFileThumbnail {

        private final long size;
        private final int width;
        private final int height;

        JSONFileThumbnail(JSONObject json) {
            size = Long.parseLong(json.optString("size", "0"));
            width = (int) json.optLong("width", 0);
            height = (int) json.optLong("height", 0);
        }

        /**
         * The longest side, in pixels.
         */
        public long getSize() {
            return size;
        }

        /**
         * The width in pixels; 0 when the server gave none.
         */
        public int getWidth() {
            return width;
        }

        /**
         * The height in pixels; 0 when the server gave none.
         */
        public int getHeight() {
            return height;
        }
    }
}
