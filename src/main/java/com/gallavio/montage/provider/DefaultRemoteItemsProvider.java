package com.gallavio.montage.provider;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.Labels;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.functional.Optional;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.sapi.LabelSapiManager;
import com.gallavio.sapisync.sapi.SapiHandler;
import com.gallavio.util.Log;

import java.util.List;

/**
 * Reads montage items from the server: the label's members and each item's metadata in the JSON
 * form that MediaItemFactory.createRemote reads.
 */
public class DefaultRemoteItemsProvider {

    private static final String LOG_TAG = DefaultRemoteItemsProvider.class.getSimpleName();

    /**
     * The item fields MediaItemFactory.createRemote reads.
     */
    private static final JSONArray ITEM_FIELDS = new JSONArray()
            .put("mediatype")
            .put("creationdate")
            .put("thumbnails")
            .put("url")
            .put("playbackurl")
            .put("metadata")
            .put("clientproperties");

    /**
     * The server is asked per item, whatever source the items belong to, so the source is not kept.
     */
    public DefaultRemoteItemsProvider(RefreshablePlugin refreshablePlugin) {
    }

    /**
     * The remote ids (guids) of the label's items, in membership order.
     */
    public List<String> getItemGuids(Label label) {
        return Controller.getInstance().getLabels().getLabelItemGuids(label.getId());
    }

    /**
     * The server's metadata of the item; items of a shared label are read through the label.
     */
    public Optional<JSONObject> getItem(String itemGuid, Label label) {
        String sharedLabelId = label != null && Labels.Origin.SHARED.toString().equals(label.getOrigin())
                ? label.getGuid() : null;
        return getItem(itemGuid, sharedLabelId);
    }

    /**
     * The server's metadata of one of the user's own items.
     */
    public Optional<JSONObject> getItem(String itemGuid) {
        return getItem(itemGuid, (String) null);
    }

    private Optional<JSONObject> getItem(String itemGuid, String sharedLabelId) {
        if (itemGuid == null || itemGuid.isEmpty()) {
            return Optional.empty();
        }
        Long itemId;
        try {
            itemId = Long.valueOf(itemGuid);
        } catch (NumberFormatException e) {
            Log.error(LOG_TAG, "Not a remote item id: " + itemGuid);
            return Optional.empty();
        }
        Configuration configuration = Controller.getInstance().getConfiguration();
        LabelSapiManager sapiManager = new LabelSapiManager(
                new SapiHandler(configuration, configuration.getCredentialsProvider()),
                new SapiSyncHandler(configuration));
        return Optional.ofNullable(sapiManager.getItemMetadata(itemId, ITEM_FIELDS, sharedLabelId));
    }
}
