/*
 * Sends SAPI requests to the "externalservice" and "label" endpoints, each through a new
 * SapiHandler, and turns the JSON answers into Service objects or IOExceptions. Lookups go through
 * queryServices, which unwraps data.services and gives an empty array when either level is
 * missing. Disconnect and save go through query and then checkAnswer, which turns an "error"
 * object in the answer into an IOException. Outside the background unshare, SapiException and
 * JSONException are rewrapped as IOException, so callers catch only one exception type; the
 * unshare task logs its failures instead of raising them.
 */
package com.gallavio.client.services;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.engine.BasicTask;
import com.gallavio.client.engine.NetworkTaskExecutor;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

import java.io.IOException;
import java.util.Vector;

/**
 * Asks the server about the external services (facebook, dropbox...) the user can connect, and
 * unshares labels. Reads run on the caller's thread; removeLabelFromShare runs as a network task
 * with the priority and type given to the constructor.
 *
 * The server's external-service calls are named nowhere else in the tree: SAPI "externalservice"
 * with action "get" (all services, or one with servicename=), "delete" and "save", and label
 * "unshare".
 */
public class ExternalServiceHandler {

    private static final String TAG_LOG = ExternalServiceHandler.class.getSimpleName();

    private final Controller controller;
    private final NetworkTaskExecutor networkTaskExecutor;
    /**
     * This priority and the task type below are used only for the unshare task and are passed
     * unchanged to scheduleTaskWithPriority.
     */
    private final int taskPriority;
    private final int taskType;

    public ExternalServiceHandler(Controller controller, NetworkTaskExecutor networkTaskExecutor,
                                  int taskPriority, int taskType) {
        this.controller = controller;
        this.networkTaskExecutor = networkTaskExecutor;
        this.taskPriority = taskPriority;
        this.taskType = taskType;
    }

    /**
     * Every service the server offers, with the user's state for each.
     */
    public Vector<Service> getAllServices() throws IOException {
        JSONArray services = queryServices(null);
        Vector<Service> result = new Vector<Service>();
        for (int i = 0; i < services.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, so that entry is
            // skipped rather than failing the call; for example [{...}, "x"] yields one Service.
            JSONObject json = services.optJSONObject(i);
            if (json != null) {
                result.add(createService(json));
            }
        }
        return result;
    }

    /**
     * The service of the name, or null when the server has none.
     */
    public Service getService(String serviceName) throws IOException {
        JSONArray services = queryServices(serviceName);
        // Only the first entry is read. An empty list, or a first entry that is not an object,
        // gives null.
        JSONObject json = services.length() > 0 ? services.optJSONObject(0) : null;
        return json != null ? createService(json) : null;
    }

    /**
     * Disconnects the user's account of the service ("externalservice", action "delete").
     */
    public void disconnectService(String serviceName) throws IOException {
        Vector<String> params = new Vector<String>();
        // The service name is appended to the parameter exactly as given.
        params.add("servicename=" + serviceName);
        checkAnswer(query("delete", params, null));
    }

    /**
     * Saves which sources of the service the server imports ("externalservice", action "save").
     */
    public void saveImportedSources(String serviceName, Vector<String> importedSources) throws IOException {
        try {
            JSONObject data = new JSONObject();
            data.put("servicename", serviceName);
            JSONArray sources = new JSONArray();
            for (String source : importedSources) {
                sources.put(source);
            }
            // The body sent is {"data":{"servicename":..., "importedsources":[...]}}, with the
            // sources in the vector's order.
            data.put("importedsources", sources);
            checkAnswer(query("save", null, new JSONObject().put("data", data)));
        } catch (JSONException e) {
            throw new IOException("Cannot save service " + serviceName, e);
        }
    }

    private JSONObject query(String action, Vector<String> params, JSONObject request) throws IOException {
        try {
            // Every call through this method is a POST; delete passes URL parameters and no body,
            // while save passes a body and no parameters.
            return createSapiHandler().query("externalservice", action, params, null, request, "POST");
        } catch (SapiException | JSONException e) {
            throw new IOException("Cannot " + action + " external service", e);
        }
    }

    private static void checkAnswer(JSONObject answer) throws IOException {
        // An answer with no "error" object counts as success. Otherwise the exception message
        // joins the error's code and message with a space, using optString's default for any
        // missing part.
        JSONObject error = answer.optJSONObject("error");
        if (error != null) {
            throw new IOException(error.optString("code") + " " + error.optString("message"));
        }
    }

    /**
     * Stops sharing the label, in the background.
     */
    public void removeLabelFromShare(final Label label, final SourcePlugin sourcePlugin) {
        networkTaskExecutor.scheduleTaskWithPriority(new BasicTask() {
            @Override
            public String getId() {
                return "RemoveLabelFromShare-" + label.getId();
            }

            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    // The server identifies the label by its guid, while the task id and the log
                    // lines use the label's local id.
                    data.put("labelid", label.getGuid());
                    JSONObject request = new JSONObject();
                    request.put("data", data);
                    checkAnswer(createSapiHandler().query("label", "unshare", null, null, request, "POST"));
                    Log.info(TAG_LOG, "Label unshared from " + sourcePlugin.getTag());
                } catch (Exception e) {
                    Log.error(TAG_LOG, "Cannot unshare label " + label.getId(), e);
                }
            }
        }, taskPriority, taskType);
    }

    private JSONArray queryServices(String serviceName) throws IOException {
        Vector<String> params = null;
        if (serviceName != null) {
            params = new Vector<String>();
            params.add("servicename=" + serviceName);
        }
        try {
            // A GET with no body. With params null the server is asked for all services; otherwise
            // it is asked for the one named.
            JSONObject answer = createSapiHandler().query("externalservice", "get", params, null, null, "GET");
            JSONObject data = answer.optJSONObject("data");
            JSONArray services = data != null ? data.optJSONArray("services") : null;
            return services != null ? services : new JSONArray();
        } catch (SapiException | JSONException e) {
            throw new IOException("Cannot get external services", e);
        }
    }

    private Service createService(JSONObject json) {
        Service service = new Service();
        service.setServiceName(json.optString("name"));
        // The display name falls back to the name when the server sends none.
        service.setDisplayName(json.optString("displayname", json.optString("name")));
        // A null default keeps an absent field null in the Service, rather than filling it with a
        // placeholder.
        service.setAccountName(json.optString("accountname", null));
        service.setAuthUrl(json.optString("authurl", null));
        service.setAuthType(json.optString("authtype", null));
        service.setHasAlbums(json.optBoolean("hasalbums", false));
        service.setHasPrivacy(json.optBoolean("hasprivacy", false));
        service.setSupportsRecipients(json.optBoolean("supportsrecipients", false));
        service.setSupportExportMultiple(json.optBoolean("supportsexportmultiple", false));
        service.setIsAuthorized(json.optBoolean("authorized", false));
        service.setHasConnectionError(json.optBoolean("connectionerror", false));
        service.setApikey(json.optString("apikey", null));
        service.setImportStatus(json.optString("importstatus", null));
        // The last import date is 0 when the field is absent.
        service.setLastImportDate(json.optLong("lastimportdate", 0));
        // Unlike the other flags, which default to false, availability defaults to true when the
        // field is absent.
        service.setAvailable(json.optBoolean("available", true));
        // toVector returns an empty vector for an absent array, so these list fields are never
        // null.
        service.setSupportedItemAttributes(toVector(json.optJSONArray("itemattributes")));
        service.setItemPrivacyTypes(toVector(json.optJSONArray("itemprivacytypes")));
        service.setSupportedSources(toVector(json.optJSONArray("sources")));
        service.setImportedSources(toVector(json.optJSONArray("importedsources")));
        service.setAlbumPrivacy(toVector(json.optJSONArray("albumprivacy")));
        service.setAlbumAttributes(toVector(json.optJSONArray("albumattributes")));
        return service;
    }

    private static Vector<String> toVector(JSONArray array) {
        Vector<String> result = new Vector<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.optString(i));
            }
        }
        return result;
    }

    /**
     * A new handler is made for every request from the controller's current configuration and
     * credentials provider. The method is protected, so a subclass can return a different handler.
     */
    protected SapiHandler createSapiHandler() {
        return new SapiHandler(controller.getConfiguration(),
                controller.getConfiguration().getCredentialsProvider());
    }
}
