/*
 * Fetches remote items for one fixed remote URI and data tag by delegating each call to a
 * SapiSyncHandler, then wrapping the result in the holder classes defined by the retriever
 * interface. It covers single items, items by id, a paged listing of all items, and incremental
 * changes since an anchor. The paged listing uses a limit and an offset. A continuation token
 * carrying the next offset is returned only when a page comes back completely full.
 */
package com.gallavio.sapisync;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SapiRemoteItemsAggressiveRetriever implements SapiRemoteItemsRetriever {

    private final static String TAG_LOG = "SapiRemoteItemsAggressiveRetriever";

    /**
     * These three fields are set once in the constructor and passed to every handler call.
     */
    private SapiSyncHandler sapiSyncHandler = null;
    private String remoteUri = null;
    private String dataTag = null;

    private final static int GET_ITEMS_LIMIT_DEFAULT = 100;
    /**
     * This is the page size for getAllItems; setGetItemsLimit replaces it for later calls.
     */
    private int getItemsLimit = GET_ITEMS_LIMIT_DEFAULT;

    public SapiRemoteItemsAggressiveRetriever(SapiSyncHandler sapiSH, String remoteUri, String dataTag) {
        this.sapiSyncHandler = sapiSH;
        this.remoteUri = remoteUri;
        this.dataTag = dataTag;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public String getDataTag() {
        return dataTag;
    }

    @Override
    public RemoteItemInfo getItem(String itemId) throws SapiException {
        return getItem(itemId, null, null);
    }


    @Override
    public RemoteItemInfo getItem(String itemId, String fields) throws SapiException {
        return getItem(itemId, null, fields);
    }

    @Override
    public RemoteItemInfo getItem(String itemId, JSONArray attachments, String fields) throws SapiException {
        // When the handler returns no item, timeStamp keeps its default of -1.
        RemoteItemInfo res = new RemoteItemInfo ();
        res.singleItem = sapiSyncHandler.getItem(remoteUri, dataTag, itemId);

        if(res.singleItem != null) {
            res.timeStamp = res.singleItem.timeStamp;
        } else {
            Log.debug(TAG_LOG, () -> "Cannot retrieve item remotelly maybe it does not exist ");
        }

        return res;
    }

    @Override
    public RemoteItemsInfo getItems(JSONArray itemIds) throws SapiException {
        return getItems(itemIds, null);
    }

    @Override
    public RemoteItemsInfo getItems(JSONArray itemIds, JSONArray dataFields) throws SapiException {

        // A null limit and offset mean the lookup by ids is not paged.
        SapiSyncHandler.FullSet dta = sapiSyncHandler.getItems(remoteUri, dataTag, itemIds, null, null);
        RemoteItemsInfo res = new RemoteItemsInfo();
        // A lookup by ids has no continuation, so no token is ever returned.
        res.moreToken = null;
        if(dta != null) {
            res.dataSet = dta;
            res.timeStamp = dta.timeStamp;
        }
        return res;
    }

    @Override
    public RemoteItemsInfo getAllItems(MoreToken moreToken, ArrayList<String> dataFields) throws SapiException {
        int limit = getItemsLimit;
        int offset = 0;
        if(moreToken != null) {
            // The token must be one produced by this class; any other MoreToken implementation
            // causes a ClassCastException here.
            offset = ((AggressiveMoreToken)moreToken).offset;
        }

        SapiSyncHandler.FullSet dta = sapiSyncHandler.getItems(remoteUri, dataTag, null, String.valueOf(limit), String.valueOf(offset));
        RemoteItemsInfo res = new RemoteItemsInfo();
        if(dta != null) {
            res.dataSet = dta;
            res.timeStamp = dta.timeStamp;
        }
        int currentItemsSize = 0;
        if(dta != null && dta.items != null) {
            currentItemsSize = dta.items.length();
        }
        // With a limit of 100, a first call returning 100 items yields a token at offset 100. A
        // second full page moves it to 200, and a page of 37 items yields no token. When the final
        // page is exactly full, one more call is needed before a short page ends the listing.
        if(currentItemsSize == limit) {
            res.moreToken = new AggressiveMoreToken(offset + currentItemsSize);
        }
        return res;
    }

    @Override
    public RemoteChangesInfo getRemoteChanges(long lastAnchor) throws SapiException {
        RemoteChangesInfo res = new RemoteChangesInfo();

        SapiSyncHandler.ChangesSet changesSH = sapiSyncHandler.getIncrementalChanges(lastAnchor,
                                                                   remoteUri, null);
        if(changesSH == null) {
            // A null from the handler is passed on as null rather than an empty holder.
            return null;
        }

        res.changesSet = changesSH;
        // The change set's timestamp becomes the anchor for the next getRemoteChanges call.
        res.nextAnchor = changesSH.timeStamp;

        return res;
    }

    @Override
    public void setOrigins(List<String> origins) {
    }

    @Override
    public void setAdditionalParams(Map<String, String> params) {
    }

    public void setGetItemsLimit(int limit) {
        this.getItemsLimit = limit;
    }

    /**
     * The token holds only an offset, so a limit changed between calls takes effect on the next
     * page.
     */
    private class AggressiveMoreToken implements MoreToken {
        public int offset = 0;
        private AggressiveMoreToken(int offset) {
            this.offset = offset;
        }
    }
}
