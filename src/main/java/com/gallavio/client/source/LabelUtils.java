package com.gallavio.client.source;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class LabelUtils {
    private static final String TAG_LOG = LabelUtils.class.getSimpleName();

    /**
     * Initializes a row tuple with info from the metadataJsonObject
     *
     * @param row the row tuple to initialize from the metadata
     * @param metadata the metadata from which tuple can be initalized
     * @return initialized tuple
     */
    public static Tuple fillLabelTuple(Tuple row,
                                       JSONObject metadata) {
        String name = metadata.optString("name");
        row.setField(row.getColIndexOrThrow("name"), name);

        String guid = metadata.optString("labelid");
        row.setField(row.getColIndexOrThrow("guid"), guid);

        // A missing setid is stored as -1. Missing coverid and date fall back to the optLong
        // default.
        long setId = metadata.optLong("setid", -1L);
        row.setField(row.getColIndexOrThrow("set_id"), setId);

        long coverId = metadata.optLong("coverid");
        row.setField(row.getColIndexOrThrow("cover_id"), coverId);

        long date = metadata.optLong("date");
        row.setField(row.getColIndexOrThrow("last_updated"), date);

        long created;

        // When "created" is absent it takes the value of date.
        if (metadata.has("created")) {
            created = metadata.optLong("created");
        } else {
            // fall back to the date when no created attribute is present
            created = date;
        }

        row.setField(row.getColIndexOrThrow("created"), created);

        String origin = metadata.optString("origin",
                Labels.Origin.DEFAULT.toString());
        row.setField(row.getColIndexOrThrow("origin"), origin);

        // dirty, synchronized and deleted are always reset to 0, so a row filled from server
        // metadata counts as in sync.
        long dirty = 0;
        row.setField(row.getColIndexOrThrow("dirty"), dirty);

        long synchronizedToSapi = 0;
        row.setField(row.getColIndexOrThrow("synchronized"), synchronizedToSapi);

        long deleted = 0;
        row.setField(row.getColIndexOrThrow("deleted"), deleted);

        long suggested = 0;

        // suggested is read only for the TAGGED origin and is 0 otherwise.
        if (origin.equals(Labels.Origin.TAGGED.toString())) {
            suggested = metadata.optBoolean("suggested", false) ? 1 : 0;
        }
        row.setField(row.getColIndexOrThrow("suggested"), suggested);

        JSONArray items = metadata.optJSONArray("items");

        int itemCount = items != null ? items.length() : 0;

        // item_count adds owned and shared items; for example, 3 items and 2 shared items give 5.
        if (metadata.has("shareditems")) {
            JSONArray sharedItems = metadata.optJSONArray("shareditems");
            itemCount += sharedItems.length();
        }

        Log.debug(TAG_LOG, "total item count: " +  itemCount);

        row.setField(row.getColIndexOrThrow("item_count"), itemCount);

        JSONArray types = metadata.optJSONArray("types");

        // With no types, or an empty array, the type column is left as it was in the row.
        if (types != null && types.length() > 0) {
            Vector<String> vTypes = new Vector<String>();

            for (int i = 0; i < types.length(); i++) {
                vTypes.add(types.optString(i));
            }

            String type = Labels.getLabelTypeFromMediaTypes(vTypes);

            row.setField(row.getColIndexOrThrow("type"), type);
        }

        // Booleans are stored as 1 or 0.
        long collaborative = metadata.optBoolean("collaborative", false) ? 1 : 0;
        row.setField(row.getColIndexOrThrow("collaborative"), collaborative);

        return row;
    }

    /**
     * May return null when the origin field is undefined.
     */
    public static String getLabelOrigin(Tuple labelTuple) {
        int labelOriginIndex = labelTuple.getColIndexOrThrow("origin");
        return labelTuple.getStringFieldOrNullIfUndefined(labelOriginIndex);
    }

    /**
     * If the current user isn't the owner of the item referred by this tuple, this
     * method looks for a local label with the default origin containing the item
     * and returns its guid.
     * @param itemTuple
     * @return guid of that label, or null if the current user owns the item or
     * there isn't any such label
     */
    public static String computeSharedLabelIdForItem(Tuple itemTuple)
    {
        if (!MediaMetadataUtils.isCurrentUserTheOwner(itemTuple))
        {
            // itemTuple refers to an item whose owner isn't this user
            String guid = MediaMetadataUtils.getItemGuid(itemTuple);

            List<Label> labels = Controller.getInstance()
                    .getLabels()
                    .getLabelsByItemGuid(guid, Collections.singletonList(Labels.Origin.DEFAULT.toString()));

            // When several default-origin labels hold the item, the first in list order is used.
            if (!labels.isEmpty())
            {
                // Take the first available
                return labels.get(0).getGuid();
            }
        }
        return null;
    }

}
