package com.gallavio.sapisync;

import com.gallavio.client.configuration.Configuration;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.sapi.JsonConstants;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The SAPI calls of the sync layer: the login, the items of the cloud (one, several, a page) and
 * the changes since an anchor. A SAPI error in an answer is thrown as a SapiException with its
 * code; items and changes calls report network and parse failures as SapiException too.
 */
public class SapiSyncHandler {

    /** The field of an answer with the server time of the answer, the next anchor. */
    private static final String JSON_FIELD_RESPONSE_TIME = "responsetime";

    private final SapiHandler sapiHandler;

    public SapiSyncHandler(Configuration configuration) {
        this.sapiHandler = new SapiHandler(configuration, configuration.getCredentialsProvider());
    }

    /** One item of the cloud and the server time of the answer. */
    public static class SingleItem {
        public JSONObject item = null;
        public long timeStamp = -1;
    }

    /** Items of the cloud and the server time of the answer. */
    public static class FullSet {
        public JSONArray items = null;
        public long timeStamp = -1;
    }

    /** Ids of new, updated and deleted items, and the anchor of the next request. */
    public static class ChangesSet {
        public JSONArray added = null;
        public JSONArray updated = null;
        public JSONArray deleted = null;
        public long timeStamp = -1;
    }

    /** The ids of a timeline, in its order; callers consume ids from the front. */
    public static class ItemsIdsSet {
        public List<String> ids = new ArrayList<>();
        public long timeStamp = -1;
    }

    /**
     * Signs in with the configured credentials (the SAPI connection adds them); the validation key
     * of the answer is kept by the connection for the calls that follow.
     */
    public void login() throws SapiException, IOException, JSONException {
        JSONObject answer = sapiHandler.query("login", "login", null, null, null, "POST");
        throwIfError(answer);
    }

    public SingleItem getItem(String remoteUri, String dataTag, String itemId) throws SapiException {
        JSONArray ids = new JSONArray();
        ids.put(itemId);
        return toSingleItem(getItems(remoteUri, dataTag, ids, null, null));
    }

    /**
     * @param origins comma separated origins, or null for all
     * @param params further query parameters (e.g. shared_labelid), or null
     */
    public SingleItem getItem(String itemId, JSONArray fields, String origins, Map<String, String> params) throws SapiException {
        JSONArray ids = new JSONArray();
        ids.put(itemId);
        return toSingleItem(getItems(ids, fields, origins, params));
    }

    /**
     * The items of remoteUri (e.g. "media/picture"), read from the dataTag array of the answer:
     * the given ids, or a page of limit items from offset.
     */
    public FullSet getItems(String remoteUri, String dataTag, JSONArray ids, String limit, String offset) throws SapiException {
        Vector<String> params = new Vector<>();
        if (limit != null) {
            params.add("limit=" + limit);
        }
        if (offset != null) {
            params.add("offset=" + offset);
        }
        return toFullSet(call(remoteUri, "get", params, idsRequest(ids, null), "POST"), dataTag);
    }

    public FullSet getItems(JSONArray ids, JSONArray fields, String origins, Map<String, String> params) throws SapiException {
        Vector<String> query = new Vector<>();
        addParam(query, "origin", origins);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                addParam(query, param.getKey(), param.getValue());
            }
        }
        return toFullSet(call("media", "get", query, idsRequest(ids, fields), "POST"), JsonConstants.JSON_ARRAY_MEDIA);
    }

    public ChangesSet getIncrementalChanges(long from, String type, String origins) throws SapiException {
        Vector<String> types = new Vector<>();
        types.add(type);
        return getIncrementalChanges(from, types, origins, false);
    }

    /**
     * The changes of the given types since from (0 for all items), joined in one set.
     */
    public ChangesSet getIncrementalChanges(long from, Vector<String> types, String origins,
                                            boolean includeExternalServiceChanges) throws SapiException {
        Vector<String> query = new Vector<>();
        query.add("from=" + from);
        addParam(query, "type", join(types));
        addParam(query, "origin", origins);
        if (includeExternalServiceChanges) {
            query.add("externalservices=true");
        }
        JSONObject answer = call("profile/changes", "get", query, null, "GET");
        JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
        ChangesSet changes = new ChangesSet();
        changes.added = new JSONArray();
        changes.updated = new JSONArray();
        changes.deleted = new JSONArray();
        changes.timeStamp = answer.optLong(JSON_FIELD_RESPONSE_TIME, -1);
        if (data != null && types != null) {
            for (String type : types) {
                JSONObject typeChanges = data.optJSONObject(type);
                if (typeChanges != null) {
                    append(changes.added, typeChanges.optJSONArray("N"));
                    append(changes.updated, typeChanges.optJSONArray("U"));
                    append(changes.deleted, typeChanges.optJSONArray("D"));
                }
            }
        }
        return changes;
    }

    /**
     * The ids of the timeline of source, grouped by the server per granularity (e.g. "yearly") in
     * its "periods" and given here in the server's order. Granularity and types go in the request's
     * data, as the timeline's request (TimelineRequest) has them.
     */
    public ItemsIdsSet getTimelineItemsIds(String source, String granularity, String sortOrder,
                                           Vector<String> types, List<String> origins) throws SapiException {
        Vector<String> query = new Vector<>();
        addParam(query, "order", sortOrder);
        addParam(query, "origin", join(origins));
        JSONArray typesArray = new JSONArray();
        for (int i = 0; types != null && i < types.size(); i++) {
            typesArray.put(types.get(i));
        }
        JSONObject request;
        try {
            request = new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, new JSONObject()
                    .put("granularity", granularity).put(JsonConstants.JSON_FIELD_TYPES, typesArray));
        } catch (JSONException e) {
            throw new SapiException(SapiException.UNKNOWN, e.getMessage(), e);
        }
        JSONObject answer = call(source, "get", query, request, "POST");
        ItemsIdsSet set = new ItemsIdsSet();
        set.timeStamp = answer.optLong(JSON_FIELD_RESPONSE_TIME, -1);
        JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
        JSONArray groups = data != null ? data.optJSONArray("periods") : null;
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            JSONArray ids = group != null ? group.optJSONArray("ids") : null;
            for (int j = 0; ids != null && j < ids.length(); j++) {
                set.ids.add(ids.optString(j));
            }
        }
        return set;
    }

    private JSONObject call(String name, String action, Vector<String> params, JSONObject request, String method) throws SapiException {
        try {
            JSONObject answer = sapiHandler.query(name, action, params, null, request, method);
            throwIfError(answer);
            return answer;
        } catch (IOException | JSONException e) {
            throw new SapiException(SapiException.UNKNOWN, e.getMessage(), e);
        }
    }

    private static void throwIfError(JSONObject answer) throws SapiException {
        if (SapiResultError.hasError(answer)) {
            throw SapiResultError.fromJSON(answer).toSapiException();
        }
    }

    private static JSONObject idsRequest(JSONArray ids, JSONArray fields) throws SapiException {
        if (ids == null && fields == null) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            if (ids != null) {
                data.put("ids", ids);
            }
            if (fields != null) {
                data.put("fields", fields);
            }
            return new JSONObject().put(JsonConstants.JSON_OBJECT_DATA, data);
        } catch (JSONException e) {
            throw new SapiException(SapiException.UNKNOWN, e.getMessage(), e);
        }
    }

    private static FullSet toFullSet(JSONObject answer, String dataTag) {
        FullSet set = new FullSet();
        JSONObject data = answer.optJSONObject(JsonConstants.JSON_OBJECT_DATA);
        set.items = data != null && data.optJSONArray(dataTag) != null ? data.optJSONArray(dataTag) : new JSONArray();
        set.timeStamp = answer.optLong(JSON_FIELD_RESPONSE_TIME, -1);
        return set;
    }

    /** The first item of the set; null when the server has no such item. */
    private static SingleItem toSingleItem(FullSet set) {
        if (set.items.length() == 0) {
            return null;
        }
        SingleItem single = new SingleItem();
        single.item = set.items.optJSONObject(0);
        single.timeStamp = set.timeStamp;
        return single;
    }

    private static void append(JSONArray target, JSONArray source) {
        for (int i = 0; source != null && i < source.length(); i++) {
            target.put(source.optString(i));
        }
    }

    private static String join(Collection<String> items) {
        return items == null || items.isEmpty() ? null : StringUtil.toCommaSeparatedList(items);
    }

    private static void addParam(Vector<String> params, String name, String value) {
        if (StringUtil.isNotNullNorEmpty(value)) {
            params.add(name + "=" + StringUtil.encodeURLString(value));
        }
    }
}
