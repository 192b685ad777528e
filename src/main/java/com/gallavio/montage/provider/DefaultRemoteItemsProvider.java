package com.gallavio.montage.provider;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.storage.Tuple;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's descriptions (JSON) of a montage's items, read through the gallery's remote items
 * retriever; none when the gallery reads no items from the server or the server can't be reached.
 */
public class DefaultRemoteItemsProvider {

    private static final String TAG_LOG = "DefaultRemoteItemsProvider";

    private final RefreshablePlugin galleryPlugin;

    public DefaultRemoteItemsProvider(RefreshablePlugin galleryPlugin) {
        this.galleryPlugin = galleryPlugin;
    }

    public List<com.gallavio.org.json.me.JSONObject> getItems(Label label) {
        return getItems(Controller.getInstance().getLabels().getLabelItemGuids(label.getId()));
    }

    public List<com.gallavio.org.json.me.JSONObject> getItems(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        List<String> guids = new ArrayList<>();
        for (Long id : itemsIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(id, refreshablePlugin.getMetadataTable());
            if (item != null) {
                guids.add(MediaMetadataUtils.getItemGuid(item));
            }
        }
        return getItems(guids);
    }

    public List<com.gallavio.org.json.me.JSONObject> getItems(List<String> guids) {
        List<com.gallavio.org.json.me.JSONObject> items = new ArrayList<>();
        SapiRemoteItemsRetriever retriever = galleryPlugin.getSapiRemoteItemsRetriever();
        if (retriever == null || guids.isEmpty()) {
            return items;
        }
        try {
            JSONArray ids = new JSONArray();
            for (String guid : guids) {
                ids.put(guid);
            }
            SapiRemoteItemsRetriever.RemoteItemsInfo info = retriever.getItems(ids);
            JSONArray found = info.dataSet != null ? info.dataSet.items : null;
            for (int i = 0; found != null && i < found.length(); i++) {
                items.add(found.optJSONObject(i));
            }
        } catch (Exception e) {
            Log.error(TAG_LOG, "Cannot read the montage's items from the server", e);
        }
        return items;
    }
}
