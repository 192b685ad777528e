/*
 * Picks the metadata class for an item from its media type, with one path for local table rows and
 * one for server JSON; a null input gives null, and an unknown or missing type gives the base
 * class.
 */
package com.gallavio.client.collection;

import com.gallavio.org.json.me.JSONObject;
import com.gallavio.storage.Tuple;

/**
 * Makes the metadata item that fits an item's media type, from a table row or from server JSON.
 */
public class MetadataItemFactory {

    private MetadataItemFactory() {
    }

    public static MetadataItem fromTuple(Tuple tuple) {
        if (tuple == null) {
            return null;
        }
        // A throwaway base item reads the type, then the same tuple is wrapped in the fitting
        // subclass.
        String mediaType = new TupleMetadataItem(tuple).getMediaType();
        if ("picture".equals(mediaType)) {
            return new PictureTupleMetadataItem(tuple);
        } else if ("video".equals(mediaType)) {
            return new VideoTupleMetadataItem(tuple);
        } else if ("audio".equals(mediaType)) {
            return new AudioTupleMetadataItem(tuple);
        } else if ("file".equals(mediaType)) {
            return new FileTupleMetadataItem(tuple);
        }
        return new TupleMetadataItem(tuple);
    }

    public static MetadataItem fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        String mediaType = JSONMetadataItem.optText(json, "mediatype");
        if ("picture".equals(mediaType)) {
            return new JSONMetadataItem.Picture(json);
        } else if ("video".equals(mediaType)) {
            return new JSONMetadataItem.Video(json);
        } else if ("file".equals(mediaType)) {
            return new JSONMetadataItem.File(json);
        }
        // The JSON path has no audio branch, so audio JSON also gets the base item.
        return new JSONMetadataItem(json);
    }
}
