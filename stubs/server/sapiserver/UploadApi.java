/*
 * Stand-in for the cloud server's upload calls (sapi/upload/<media type>), part of the SAPI server
 * stand-in: "save-metadata" files a new item (or renews an item's metadata, which drops its content)
 * after checking the item's size against the largest item and the free space of the account's
 * quota; "save" takes the content from the byte named by Content-Range ("bytes FROM-TO/TOTAL") and
 * files it as the item's content once all bytes are in (asked again from the end of a content it holds, it answers
 * as filed: the answer to the last part was lost); "get-length" gives the bytes held so far
 * in the x-content-length header, from which an interrupted upload resumes. The state is the
 * account's items and contents in SapiServer, so user/quota counts an uploaded item's bytes.
 */
package sapiserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadApi {

    static final String CODE_TOO_BIG = "MED-1005";
    static final String CODE_QUOTA_EXCEEDED = "MED-1007";
    static final String CODE_WRONG_RANGE = "MED-1010";

    private final SapiServer server;
    private final Map<String, Long> quotas = new ConcurrentHashMap<>();           // user -> quota set by a test
    private final Map<Long, ByteArrayOutputStream> partial = new ConcurrentHashMap<>(); // item id -> bytes received
    volatile long maxItemSize = 2L << 30;
    private volatile long interruptAfter = -1;
    private volatile long holdMillis;
    private volatile String refusalCode;

    UploadApi(SapiServer server) {
        this.server = server;
    }

    /** The account's quota in bytes: the plan's unless a test set one. */
    long quotaOf(SapiServer.Account account) {
        Long quota = quotas.get(account.userid);
        return quota != null ? quota : account.paid ? 100L << 30 : 5L << 30;
    }

    public void setQuota(String user, long bytes) {
        quotas.put(user, bytes);
    }

    public void setMaxItemSize(long bytes) {
        maxItemSize = bytes;
    }

    /** The next content upload keeps only its first bytes and fails, as a cut connection would. */
    public void interruptNextUploadAfter(long bytes) {
        interruptAfter = bytes;
    }

    /** The next content upload is answered only after this many milliseconds, as over a slow connection. */
    public void holdNextUpload(long millis) {
        holdMillis = millis;
    }

    /** The next metadata call is refused with this SAPI code (e.g. MED-1016 illicit, MED-1021 infected). */
    public void refuseNextUpload(String code) {
        refusalCode = code;
    }

    SapiServer.Answer upload(SapiServer.Call call, SapiServer.Account account, String path, String action) {
        SapiServer.Folders tree = account.folders;
        String mediatype = path.substring("upload/".length());
        switch (action) {
            case "save-metadata":
                return saveMetadata(call, account, tree, mediatype);
            case "save":
                return saveContent(call, tree);
            default: {
                JsonObject item = tree.items.get(id(call));
                if (item == null) {
                    return server.json(404, SapiServer.error("MED-1006", "No item " + call.param("id"), null));
                }
                long length = tree.contents.containsKey(id(call)) ? tree.contents.get(id(call)).length
                        : partial.containsKey(id(call)) ? partial.get(id(call)).size() : 0;
                SapiServer.Answer answer = server.json(200, new JsonObject());
                answer.headers.put("x-content-length", String.valueOf(length));
                return answer;
            }
        }
    }

    private SapiServer.Answer saveMetadata(SapiServer.Call call, SapiServer.Account account, SapiServer.Folders tree, String mediatype) {
        JsonObject request = SapiServer.object(call.json(), "data");
        if (request == null || !request.has("name") || !request.has("size")) {
            return server.json(400, SapiServer.error("COM-1001", "Missing name or size", null));
        }
        String refusal = refusalCode;
        refusalCode = null;
        if (refusal != null) {
            return server.json(200, SapiServer.error(refusal, "Item refused", null));
        }
        long size = request.get("size").getAsLong();
        if (size > maxItemSize) {
            return server.json(200, SapiServer.error(CODE_TOO_BIG, "The item exceeds the maximum size", null));
        }
        long used = 0;
        for (JsonObject item : tree.items.values()) {
            used += item.has("size") ? item.get("size").getAsLong() : 0;
        }
        if (used + size > quotaOf(account)) {
            return server.json(200, SapiServer.error(CODE_QUOTA_EXCEEDED, "The storage is full", null));
        }
        String guid = SapiServer.string(request, "id");
        JsonObject item = guid != null ? tree.items.get(Long.parseLong(guid)) : null;
        if (item == null) {
            long id = tree.nextId++;
            item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("mediatype", mediatype);
            item.addProperty("etag", UUID.randomUUID().toString());
            item.addProperty("size", 0L);
            tree.items.put(id, item);
        }
        long id = item.get("id").getAsLong();
        item.addProperty("name", request.get("name").getAsString());
        item.addProperty("uploadsize", size);
        item.addProperty("creationdate", System.currentTimeMillis());
        item.addProperty("modificationdate", System.currentTimeMillis());
        long folderId = request.has("folderid") ? request.get("folderid").getAsLong() : 0;
        if (folderId > 0 && tree.folders.containsKey(folderId)) {
            item.addProperty("folderid", folderId);
        }
        if (request.has("favorite") && request.get("favorite").getAsBoolean()) {
            tree.favorites.add(id);
        }
        tree.contents.remove(id);
        partial.put(id, new ByteArrayOutputStream());
        JsonObject body = new JsonObject();
        body.addProperty("success", "Item saved");
        body.addProperty("id", String.valueOf(id));
        body.addProperty("status", "N");
        return server.json(200, body);
    }

    private SapiServer.Answer saveContent(SapiServer.Call call, SapiServer.Folders tree) {
        long id = id(call);
        JsonObject item = tree.items.get(id);
        ByteArrayOutputStream received = partial.get(id);
        String range = call.header("Content-Range");
        long from = 0;
        if (range != null && range.startsWith("bytes ")) {
            from = Long.parseLong(range.substring("bytes ".length(), range.indexOf('-')));
        }
        if (item != null && received == null && tree.contents.containsKey(id) && from == tree.contents.get(id).length) {
            return filed(tree, id, item); // all its bytes came before, and the answer to the last part was lost
        }
        if (item == null || received == null) {
            return server.json(404, SapiServer.error("MED-1006", "No upload of item " + call.param("id"), null));
        }
        if (from != received.size()) {
            return server.json(200, SapiServer.error(CODE_WRONG_RANGE, "The server holds " + received.size() + " bytes", null));
        }
        byte[] content = call.raw;
        long hold = holdMillis;
        holdMillis = 0;
        try {
            Thread.sleep(hold);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long cut = interruptAfter;
        if (cut >= 0) {
            interruptAfter = -1;
            received.write(content, 0, (int) Math.min(cut, content.length));
            return server.json(500, SapiServer.error("COM-1500", "The connection was cut", null));
        }
        received.write(content, 0, content.length);
        long size = item.get("uploadsize").getAsLong();
        if (received.size() < size) {
            return server.json(200, SapiServer.error(CODE_WRONG_RANGE, "The server holds " + received.size() + " of " + size + " bytes", null));
        }
        partial.remove(id);
        tree.contents.put(id, received.toByteArray());
        item.addProperty("size", (long) received.size());
        item.remove("uploadsize");
        item.addProperty("etag", UUID.randomUUID().toString());
        return filed(tree, id, item);
    }

    private SapiServer.Answer filed(SapiServer.Folders tree, long id, JsonObject item) {
        String status = tree.validation.get(id);
        JsonObject body = new JsonObject();
        body.addProperty("status", status != null ? status : "U");
        body.addProperty("etag", item.get("etag").getAsString());
        body.addProperty("lastupdate", System.currentTimeMillis());
        return server.json(200, body);
    }

    private static long id(SapiServer.Call call) {
        String id = call.param("id");
        return id == null ? -1 : Long.parseLong(id);
    }
}
