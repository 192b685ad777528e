package com.gallavio.sapisync;

import com.gallavio.org.json.me.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface SapiRemoteItemsRetriever {

    public RemoteItemInfo getItem(String itemId) throws SapiException;

    public RemoteItemInfo getItem(String itemId, String fields)  throws SapiException;

    /**
     * This version of getItem supports specifying the required attachments and a fields projection
     *
     * @param itemId The item id
     * @param attachments A list of required attachments as a JSON array
     * @param fields The list of fields to be returned, the parameter can be passed as null
     */
    public RemoteItemInfo getItem(String itemId, JSONArray attachments, String fields)  throws SapiException;

    /**
     * Returns a non null value on success.
     */
    public RemoteItemsInfo getItems(JSONArray ids) throws SapiException;

    public RemoteItemsInfo getItems(JSONArray ids, JSONArray fields) throws SapiException;

    public RemoteItemsInfo getAllItems(MoreToken moreToken, ArrayList<String> dataFields) throws SapiException;

    /**
     * If the changes are available in server then the change object will
     * contain the most info about them
     * In case of failure null is returned
     */
    public RemoteChangesInfo getRemoteChanges(long lastAnchor) throws SapiException;

    public static class RemoteItemInfo {
        public SapiSyncHandler.SingleItem singleItem = null;
        /**
         * -1 means no timestamp was received.
         */
        public long timeStamp = -1;
    }

    public static class RemoteItemsInfo {
        public SapiSyncHandler.FullSet dataSet = null;
        public long timeStamp = -1;
        /**
         * Null when there is nothing more to fetch. Otherwise pass it back to getAllItems to get
         * the next page.
         */
        public MoreToken moreToken = null;
    }

    public static class RemoteChangesInfo {
        public SapiSyncHandler.ChangesSet changesSet = null;
        /**
         * Anchor to pass to the next getRemoteChanges call.
         */
        public long nextAnchor = -1;
    }

    /**
     * Opaque paging state. Only the retriever that produced it can read it.
     */
    public static interface MoreToken {

    }

    public void setOrigins(List<String> origins);

    public void setAdditionalParams(Map<String, String> additionalParams);
}
