/*
 * Part of the stand-in SAPI server (see SapiServer): the links through which an account shared some items
 * (sapi/link/media). A media set of items (media/set save) is such a link; its page lists the links newest first,
 * a page at a time (the "cursor" names the next page), or the items of one link; links can be deleted.
 */
package sapiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class MediaLinksApi {

    private MediaLinksApi() {
    }

    /** Records the media set of items (set.items, a list of item ids) as a link with its id and address. */
    static void saveSet(List<JsonObject> links, JsonObject set, long id, String url) {
        if (set == null || !set.has("items") || !set.get("items").isJsonArray()) {
            return;
        }
        JsonObject link = new JsonObject();
        link.addProperty("id", id);
        link.addProperty("url", url);
        link.add("items", set.getAsJsonArray("items").deepCopy());
        links.add(0, link);
    }

    /** The data of a link/media get: the items of link "id", or else a page of links from "cursor". */
    static JsonObject get(List<JsonObject> links, Map<Long, JsonObject> items, String id, String limit, String cursor) {
        JsonObject data = new JsonObject();
        if (id != null) {
            JsonArray sets = new JsonArray();
            for (JsonObject link : links) {
                if (link.get("id").getAsString().equals(id)) {
                    JsonObject set = new JsonObject();
                    set.addProperty("id", link.get("id").getAsLong());
                    JsonArray setItems = new JsonArray();
                    for (JsonElement item : link.getAsJsonArray("items")) {
                        JsonObject known = items.get(item.getAsLong());
                        if (known != null) {
                            setItems.add(known.deepCopy());
                        }
                    }
                    set.add("items", setItems);
                    sets.add(set);
                }
            }
            data.add("sets", sets);
            return data;
        }
        int from = cursor == null ? 0 : Integer.parseInt(cursor);
        int to = Math.min(links.size(), from + (limit == null ? 20 : Integer.parseInt(limit)));
        JsonArray page = new JsonArray();
        for (JsonObject link : links.subList(Math.min(from, to), to)) {
            page.add(linkJson(link, items));
        }
        data.add("links", page);
        if (to < links.size()) {
            data.addProperty("cursor", String.valueOf(to));
        }
        return data;
    }

    /** Deletes the links named in request.linkids. */
    static void delete(List<JsonObject> links, JsonObject request) {
        if (request != null && request.has("linkids")) {
            for (JsonElement id : request.getAsJsonArray("linkids")) {
                links.removeIf(link -> link.get("id").getAsLong() == id.getAsLong());
            }
        }
    }

    private static JsonObject linkJson(JsonObject link, Map<Long, JsonObject> items) {
        JsonObject json = new JsonObject();
        json.addProperty("id", link.get("id").getAsLong());
        json.addProperty("url", link.get("url").getAsString());
        long dateFrom = Long.MAX_VALUE;
        long dateTo = 0;
        int count = 0;
        JsonObject cover = null;
        for (JsonElement id : link.getAsJsonArray("items")) {
            JsonObject item = items.get(id.getAsLong());
            if (item == null) {
                continue;
            }
            count++;
            long date = item.get("creationdate").getAsLong();
            dateFrom = Math.min(dateFrom, date);
            dateTo = Math.max(dateTo, date);
            if (cover == null) {
                cover = new JsonObject();
                cover.addProperty("itemid", item.get("id").getAsLong());
                cover.addProperty("name", item.get("name").getAsString());
                cover.addProperty("mediatype", item.get("mediatype").getAsString());
            }
        }
        json.addProperty("itemscount", count);
        json.addProperty("itemsdatefrom", count == 0 ? 0 : dateFrom);
        json.addProperty("itemsdateto", dateTo);
        if (cover != null) {
            json.add("cover", cover);
        }
        return json;
    }
}
