/*
 * Stand-in for the cloud server's external services (the user's facebook, dropbox and instagram
 * accounts that the server imports from), part of SapiServer. No outside service is reached: the
 * services are listed from state kept in memory, a service's authorization page is served here and
 * allowing it connects the account's service (as "<user>@<service>"); an account disconnects a
 * service ("externalservice", action "delete") and chooses the sources it imports (action "save").
 * Tests connect a service with connect(user, service).
 */
package sapiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExternalServicesApi {

    /** Name, display name and the sources each service can import. */
    private static final String[][] SERVICES = {
            {"dropbox", "Dropbox", "pictures,videos,files"},
            {"facebook", "Facebook", "pictures,videos"},
            {"instagram", "Instagram", "pictures"}};

    private final SapiServer server;
    /** user -> service name -> {accountname, importedsources, lastimportdate} */
    private final Map<String, Map<String, JsonObject>> connections = new ConcurrentHashMap<>();
    /** authorization token -> {user, service name} */
    private final Map<String, String[]> authorizations = new ConcurrentHashMap<>();

    ExternalServicesApi(SapiServer server) {
        this.server = server;
    }

    /** Connects the user's account of the service, as allowing its authorization page does. */
    public void connect(String user, String service) {
        JsonObject connection = new JsonObject();
        connection.addProperty("accountname", user + "@" + service);
        connection.add("importedsources", new JsonArray());
        connection.addProperty("lastimportdate", 0L);
        connections(user).put(service, connection);
    }

    public boolean isConnected(String user, String service) {
        return connections(user).containsKey(service);
    }

    SapiServer.Answer call(SapiServer.Call call, String user, String pathAndAction) {
        Map<String, JsonObject> connected = connections(user);
        switch (pathAndAction) {
            case "externalservice?get": {
                String only = call.param("servicename");
                JsonArray services = new JsonArray();
                for (String[] service : SERVICES) {
                    if (only == null || only.equals(service[0])) {
                        services.add(describe(user, service, connected.get(service[0])));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("services", services);
                return server.data(data);
            }
            case "externalservice?delete":
                return connected.remove(String.valueOf(call.param("servicename"))) != null
                        ? server.success("Service disconnected")
                        : server.json(200, SapiServer.error("EXT-1001", "Service not connected", null));
            default: { // externalservice?save
                JsonObject data = call.json().has("data") ? call.json().getAsJsonObject("data") : new JsonObject();
                JsonObject connection = data.has("servicename") ? connected.get(data.get("servicename").getAsString()) : null;
                if (connection == null) {
                    return server.json(200, SapiServer.error("EXT-1001", "Service not connected", null));
                }
                JsonArray sources = data.has("importedsources") ? data.getAsJsonArray("importedsources") : new JsonArray();
                if (connection.getAsJsonArray("importedsources").size() == 0 && sources.size() > 0) {
                    connection.addProperty("lastimportdate", System.currentTimeMillis());
                }
                connection.add("importedsources", sources);
                return server.success("Service saved");
            }
        }
    }

    /** The authorization page of a service (GET), and its answer (POST): back to the callback. */
    SapiServer.Answer authorize(SapiServer.Call call) {
        String token = call.param("token");
        String callback = call.param("callback");
        String[] authorization = token != null ? authorizations.get(token) : null;
        if (authorization == null) {
            return new SapiServer.Answer(404, "text/plain", "Unknown authorization");
        }
        if (!"POST".equals(call.method)) {
            String page = "<!DOCTYPE html><html><head><title>Connect</title></head><body>"
                    + "<p>Allow the cloud to import from your " + authorization[1] + " account?</p>"
                    + "<form method=\"post\" action=\"" + call.path + "\">"
                    + "<input type=\"hidden\" name=\"token\" value=\"" + token + "\"/>"
                    + "<input type=\"hidden\" name=\"callback\" value=\"" + (callback != null ? callback : "") + "\"/>"
                    + "<input type=\"submit\" name=\"allow\" value=\"Allow\"/>"
                    + "<input type=\"submit\" name=\"deny\" value=\"Cancel\"/>"
                    + "</form></body></html>";
            return new SapiServer.Answer(200, "text/html; charset=utf-8", page);
        }
        authorizations.remove(token);
        boolean allowed = call.param("deny") == null;
        if (allowed) {
            connect(authorization[0], authorization[1]);
        }
        SapiServer.Answer answer = new SapiServer.Answer(302, "text/plain", "");
        answer.headers.put("Location", callback + (callback.contains("?") ? "&" : "?")
                + (allowed ? "result=ok" : "error=access_denied"));
        return answer;
    }

    private JsonObject describe(String user, String[] service, JsonObject connection) {
        JsonObject json = new JsonObject();
        json.addProperty("name", service[0]);
        json.addProperty("displayname", service[1]);
        json.addProperty("authtype", "oauth2");
        json.addProperty("available", true);
        json.addProperty("authorized", connection != null);
        JsonArray sources = new JsonArray();
        for (String source : service[2].split(",")) {
            sources.add(source);
        }
        json.add("sources", sources);
        if (connection != null) {
            for (Map.Entry<String, JsonElement> field : connection.entrySet()) {
                json.add(field.getKey(), field.getValue());
            }
        } else {
            String token = UUID.randomUUID().toString();
            authorizations.put(token, new String[]{user, service[0]});
            json.addProperty("authurl", server.getBaseUrl() + "/externalservice/authorize?token="
                    + URLEncoder.encode(token, StandardCharsets.UTF_8));
        }
        return json;
    }

    private Map<String, JsonObject> connections(String user) {
        return connections.computeIfAbsent(user, k -> new ConcurrentHashMap<>());
    }
}
