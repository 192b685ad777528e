package com.gallavio.client.source;

import com.gallavio.client.source.metadata.TranscodingRelation;
import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONObject;
import com.gallavio.platform.NetworkStatus;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.Vector;

/**
 * Asks the server for the transcoding status of the given videos and stores each answer in the
 * {@link TranscodingRelation} (by the video's guid), where the player reads it.
 */
public class TranscodingStatusFetcher {

    private static final String TAG_LOG = TranscodingStatusFetcher.class.getSimpleName();

    /** Ids sent in one request. */
    private static final int PAGE_SIZE = 50;

    private final Vector<String> videoIds;
    private final SapiSyncHandler sapiSyncHandler;
    private final TranscodingRelation transcodingRelation;

    /**
     * @param videoIds the guids of the videos; null or empty fetches nothing
     */
    public TranscodingStatusFetcher(Vector<String> videoIds, SapiSyncHandler sapiSyncHandler) {
        this.videoIds = videoIds;
        this.sapiSyncHandler = sapiSyncHandler;
        this.transcodingRelation = new TranscodingRelation();
    }

    /**
     * Fetches and stores the statuses, a page of ids a request. Nothing is asked while the
     * network is down.
     *
     * @param sourcePlugin the source of the videos: its origins are asked too (null for none)
     */
    public void getTranscodingStatuses(SourcePlugin sourcePlugin, NetworkStatus networkStatus) throws SapiException {
        if (videoIds == null || videoIds.isEmpty()) {
            return;
        }
        if (!networkStatus.isConnected()) {
            Log.info(TAG_LOG, "No network, transcoding statuses not fetched");
            return;
        }
        String origins = null;
        if (sourcePlugin != null && !sourcePlugin.getSupportedOrigins().isEmpty()) {
            origins = StringUtil.join(sourcePlugin.getSupportedOrigins(), ",");
        }
        JSONArray fields = new JSONArray();
        fields.put("id");
        fields.put("status");
        for (int start = 0; start < videoIds.size(); start += PAGE_SIZE) {
            JSONArray ids = new JSONArray();
            for (int i = start; i < Math.min(start + PAGE_SIZE, videoIds.size()); i++) {
                ids.put(videoIds.get(i));
            }
            SapiSyncHandler.FullSet items = sapiSyncHandler.getItems(ids, fields, origins, null);
            storeStatuses(items.items);
        }
    }

    private void storeStatuses(JSONArray items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String guid = item.optString("id", null);
            String status = item.optString("status", null);
            if (StringUtil.isNotNullNorEmpty(guid) && status != null) {
                transcodingRelation.setTranscodingStatusForGuid(guid, status);
            }
        }
    }
}
