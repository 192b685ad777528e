/*
 * Fetches media items and change sets from the remote SAPI service through a SapiSyncHandler,
 * filtered by the origins and types given at construction. Full syncs use getAllItems, which
 * fetches the timeline's item ids and pages through them in batches of at most getItemsLimit. The
 * ids not yet processed are carried between calls in a SafeMoreToken. Incremental syncs use
 * getRemoteChanges, which may split origins into several requests and merge the change sets. Item
 * requests build their field list from the subclass's getFields on each call.
 */
package com.gallavio.client.source;

import androidx.annotation.NonNull;

import com.gallavio.org.json.me.JSONArray;
import com.gallavio.org.json.me.JSONException;
import com.gallavio.sapisync.SapiException;
import com.gallavio.sapisync.SapiRemoteItemsRetriever;
import com.gallavio.sapisync.SapiSyncHandler;
import com.gallavio.sapisync.SapiSyncHandler.ChangesSet;
import com.gallavio.sapisync.SapiSyncHandler.FullSet;
import com.gallavio.sapisync.SapiSyncHandler.ItemsIdsSet;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Abstract implementation of SapiRemoteItemsRetriever for media items
 */

public  abstract class GenericMediaRemoteItemsRetriever implements SapiRemoteItemsRetriever {
    private static final String TAG_LOG = GenericMediaRemoteItemsRetriever.class.getSimpleName();

    private static final int GET_ITEMS_LIMIT_DEFAULT = 100;

    private SapiSyncHandler sapiSyncHandler;

    private String timelineSource;

    private String timelineSortOrder;

    private Vector<String> timelineTypes;

    private Vector<String> getChangesTypes;

    private List<String> origins;

    private List<String> pendingOrigins;

    private boolean includeExternalServiceChanges;

    private Map<String, String> additionalParams;

    // Max number of items that will be requested together in each getItems operation
    private int getItemsLimit = GET_ITEMS_LIMIT_DEFAULT;

    /**
     * SafeMoreToken holds important info for proper reconstruction of the remaining
     * ids list between consecutive more operations
     */
    private class SafeMoreToken implements MoreToken {
        // this holds all the remaining ids that we haven't processed yet
        public ItemsIdsSet currentItemsIdsSet = null;

        /**
         * Wraps the same ItemsIdsSet that getAllItems removes ids from, so the token holds
         * whatever is left after each batch.
         */
        private SafeMoreToken(ItemsIdsSet idsSet) {
            currentItemsIdsSet = idsSet;
        }
    }

    public GenericMediaRemoteItemsRetriever(SapiSyncHandler sapiSyncHandler, String timelineSource,
                                            String timelineSortOrder, Vector<String> timelineTypes,
                                            Vector<String> getChangesTypes,
                                            Vector<String> origins, List<String> pendingOrigins) {

        this.sapiSyncHandler = sapiSyncHandler;
        this.timelineSource = timelineSource;
        this.timelineSortOrder = timelineSortOrder;
        this.timelineTypes = timelineTypes;
        this.getChangesTypes = getChangesTypes;
        this.origins = origins;
        this.pendingOrigins = pendingOrigins;
        this.includeExternalServiceChanges = false;
    }

    /**
     * Takes single type strings; a null type gives an empty vector, not a one-element one.
     */
    public GenericMediaRemoteItemsRetriever(SapiSyncHandler sapiSyncHandler, String timelineSource,
                                            String timelineType, String getChangesType,
                                            Vector<String> origins, List<String> pendingOrigins) {

        this.sapiSyncHandler = sapiSyncHandler;
        this.timelineSource = timelineSource;
        this.timelineTypes = new Vector<>();
        if (timelineType != null) {
            this.timelineTypes.add(timelineType);
        }
        this.getChangesTypes = new Vector<>();
        if (getChangesType != null) {
            this.getChangesTypes.add(getChangesType);
        }
        this.origins = origins;
        this.pendingOrigins = pendingOrigins;
        this.includeExternalServiceChanges = false;
    }

    public String getTimelineSource() {
        return timelineSource;
    }

    public Vector<String> getTimelineTypes() {
        return timelineTypes;
    }

    public Vector<String> getGetChangesTypes() {
        return getChangesTypes;
    }

    public List<String> getPendingOrigins() {
        return pendingOrigins;
    }

    /**
     * Passed to every incremental-changes request that getRemoteChanges makes; false unless set
     * here.
     */
    public void setIncludeExternalServiceChanges(boolean includeExternalServiceChanges) {
        this.includeExternalServiceChanges = includeExternalServiceChanges;
    }

    /**
     * Set additional parameters to query for specific sapi functionality.
     */
    public void setAdditionalParams(Map<String, String> additionalParams) {
        this.additionalParams = additionalParams;
    }

    @Override
    public void setOrigins(List<String> origins) {
        this.origins = origins;
    }

    @Override
    public RemoteItemInfo getItem(String itemId) throws SapiException {
        return getItem(itemId, getFieldsAsJSONArray(), null);
    }

    @Override
    public RemoteItemInfo getItem(String itemId, String labelId) throws SapiException {
        return getItem(itemId, getFieldsAsJSONArray(), labelId);
    }

    /**
     * itemId must parse as a long. Otherwise the parse error is logged and attached as a
     * suppressed cause of a SapiException.Unknown, and no request is made.
     */
    public RemoteItemInfo getItem(String itemId, JSONArray includeFields,
                                  String sharedLabelId) throws SapiException {

        RemoteItemInfo ri = new RemoteItemInfo();

        try {
            Long.parseLong(itemId);
        } catch (NumberFormatException e) {
            Log.debug(TAG_LOG, () -> e.getMessage());
            SapiException se = new SapiException.Unknown();
            se.addSuppressed(e);
            throw se;
        }

        String o;
        HashMap<String, String> additionalGetItemParams = null;

        // With a shared label, the origin filter is dropped and the label id is sent as the
        // shared_labelid parameter. Without one, the configured origins are sent as a
        // comma-separated list.
        if (sharedLabelId == null) {
            o = StringUtil.toCommaSeparatedList(origins);
        } else {
            // If labelid has been set request this shared item
            additionalGetItemParams = new HashMap<>();
            additionalGetItemParams.put("shared_labelid",
                        sharedLabelId);
            o = null;
        }

        ri.singleItem = sapiSyncHandler.getItem(itemId,
                                        includeFields,
                                        o,
                                        additionalGetItemParams);
        ri.timeStamp = ri.singleItem.timeStamp;
        return ri;
    }

    @Override
    public RemoteItemsInfo getItems(JSONArray idsArray) throws SapiException {
        return getItems(idsArray, getFieldsAsJSONArray());
    }

    /**
     * Returns an info object with no more token. When idsArray is null or empty no request is
     * made, so dataSet and timeStamp stay unset.
     */
    @Override
    public RemoteItemsInfo getItems(JSONArray idsArray, JSONArray includeFields)
            throws SapiException {

        FullSet fs = getRemoteItems(idsArray, includeFields);

        RemoteItemsInfo ri = new RemoteItemsInfo();

        // return no more token default value
        ri.moreToken = null;

        if (fs != null) {
            ri.dataSet = fs;
            ri.timeStamp = fs.timeStamp;
        }

        return ri;
    }

    @Override
    public RemoteItemsInfo getAllItems(MoreToken moreToken,
                                       ArrayList<String> skippedErrorItems) throws SapiException {
        // A null token, or one whose ids are used up, starts a fresh pass over the timeline's id
        // list. Otherwise the batch continues from the ids the token still holds.
        SafeMoreToken mt = (SafeMoreToken) moreToken;

        ItemsIdsSet items;

        if (mt == null || mt.currentItemsIdsSet.ids.isEmpty()) {
            // there is no more token or all the ids were already processed
            items = getRemoteItemsIds();
        } else {
            // there are more items that we haven't process yet
            items = mt.currentItemsIdsSet;
        }

        // number of ids requested is limited by getItemsLimit
        int length = 0;
        JSONArray idsArray = new JSONArray();

        // Skipped ids are removed but not counted, so a batch can still reach getItemsLimit ids.
        // Example: with the default limit of 100 and 250 ids, three calls return 100, 100 and 50
        // items; the first two carry a token with 150 and then 50 ids left.
        while (length < getItemsLimit && !items.ids.isEmpty()) {
            String id = items.ids.remove(0);

            if (skippedErrorItems != null && skippedErrorItems.contains(id)) {
                Log.trace(TAG_LOG, () -> "skipping item id: " + id);
                continue;
            }

            idsArray.put(id);

            length++;
        }

        // If every id taken was skipped, idsArray is empty and dataSet ends up null, while a token
        // may still be returned.
        FullSet fs = getRemoteItems(idsArray, getFieldsAsJSONArray());

        RemoteItemsInfo ri = new RemoteItemsInfo();

        ri.dataSet = fs;

        // The timestamp comes from the id list, not from the items fetched, so every batch of one
        // pass reports the same value.
        ri.timeStamp = items.timeStamp;

        // No token means the id list is exhausted, and the next call fetches a fresh list.
        if (!items.ids.isEmpty()) {
            ri.moreToken = new SafeMoreToken(items);
        }

        return ri;
    }

    @Override
    public RemoteChangesInfo getRemoteChanges(long timeStampValue) throws SapiException {
        RemoteChangesInfo ri = new RemoteChangesInfo();

        // The split path applies only to incremental requests (positive timestamp) while pending
        // origins exist; otherwise all origins go in one request.
        if (timeStampValue > 0 && pendingOrigins != null && pendingOrigins.size() > 0) {
            // If pending source origins still exist, we must handle them in a special way (in this case separately)
            Vector<String> originsToProcess = new Vector<String>();

            // First processing for pending origins.
            // Are there pending origins having been not processed previously?
            for (String origin : origins) {
                // Each pending origin other than "omh" gets its own request from timestamp 0. The
                // remaining origins, "omh" included, are batched into one request with the given
                // timestamp. Example: origins a, b, c with b pending give two requests, b from 0
                // and "a,c" from the timestamp.
                if (pendingOrigins.contains(origin) && !"omh".equals(origin)) {
                    // For dirty origins we do a full resync, with a timestamp of 0
                    ChangesSet pendingChanges = sapiSyncHandler.getIncrementalChanges(0, getChangesTypes, origin, includeExternalServiceChanges);
                    putChangesSet(ri, pendingChanges);
                } else {
                    originsToProcess.add(origin);
                }
            }

            // Skipped when every origin went through the full-resync branch, so only those results
            // are returned.
            if (!originsToProcess.isEmpty()) {
                // Normal processing for "clean" origins
                ChangesSet currentChanges = sapiSyncHandler.getIncrementalChanges(timeStampValue, getChangesTypes, StringUtil.toCommaSeparatedList(originsToProcess), includeExternalServiceChanges);
                putChangesSet(ri, currentChanges);
            }
        }
        else {
            ChangesSet changes = sapiSyncHandler.getIncrementalChanges(
                    timeStampValue, getChangesTypes, StringUtil.toCommaSeparatedList(origins), includeExternalServiceChanges);
            putChangesSet(ri, changes);
        }

        return ri;
    }

// -------------------------------------------------------------- Private methods



    /**
     * Merge the new changes into the current ones
     */
    private void putChangesSet(RemoteChangesInfo current, ChangesSet newChanges) {
        // The first non-null set becomes the result and supplies nextAnchor. Later sets are
        // appended to its added, updated and deleted arrays and their timestamps are ignored, so
        // the anchor depends on which request came first.
        if (newChanges != null) {
            if (current.changesSet == null) {
                current.changesSet = newChanges;
                current.nextAnchor = newChanges.timeStamp;
            }
            else {
                join(newChanges, current.changesSet);
            }
        }
    }

    /**
     * Entries already in items stay first and those of cs follow; a null array on either side
     * counts as empty.
     */
    private void join(ChangesSet cs, ChangesSet items) {
        // No additional checks are performed to verify the change per item
        items.added   = join(items.added,   cs.added);
        items.updated = join(items.updated, cs.updated);
        items.deleted = join(items.deleted, cs.deleted);
    }
    /**
     * On a JSONException the copying stops, the error is logged and the partial merge is returned.
     */
    private JSONArray join(JSONArray a1, JSONArray a2) {
        JSONArray merged = new JSONArray();
        try {
            if (a1 != null) {
                for (int i=0; i<a1.length(); i++) {
                    merged.put(a1.get(i));
                }
            }
            if (a2 != null) {
                for (int i=0; i<a2.length(); i++) {
                    merged.put(a2.get(i));
                }
            }
        } catch (JSONException e) {
            Log.error(TAG_LOG, () -> "Failed to join JSONArray items", e);
        }
        return merged;
    }

    /**
     * Requests ids with a fixed "yearly" grouping together with the configured sort order,
     * timeline types and origins.
     */
    private ItemsIdsSet getRemoteItemsIds() throws SapiException {
        return sapiSyncHandler.getTimelineItemsIds(timelineSource,
            "yearly", timelineSortOrder, timelineTypes, origins);
    }

    private FullSet getRemoteItems(JSONArray ids, JSONArray includeFields) throws SapiException {
        FullSet fs = null;

        // Null or empty ids skip the request and return null, which callers pass on as an unset or
        // null dataSet.
        if (ids != null && ids.length() != 0) {
            // TODO FIXME  what origin should we use?
            fs = sapiSyncHandler.getItems(ids, includeFields, StringUtil.toCommaSeparatedList(origins), additionalParams);
        }
        return fs;
    }

    /**
     * Takes effect from the next getAllItems batch; a value of zero or less makes every batch
     * empty, because no id is taken.
     */
    public void setGetItemsLimit(int getItemsLimit) {
        this.getItemsLimit = getItemsLimit;
    }

    /**
     * fields to include in the responses from SAPI
     */
    @NonNull
    public abstract List<String> getFields() ;

    /**
     * Built anew on each call from getFields, keeping the fields' order.
     */
    private JSONArray getFieldsAsJSONArray() {
        List<String> listOfFields = getFields();
        JSONArray jsonArrayFields = new JSONArray();
        for (String field : listOfFields) {
            jsonArrayFields.put(field);
        }
        return jsonArrayFields;
    }
}
