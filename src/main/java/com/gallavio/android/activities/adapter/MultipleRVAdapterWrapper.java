/*
 * Combines several child RecyclerView adapters into one list, placing their items end to end in
 * the order they were added and skipping children marked inactive. A combined position is turned
 * into a child position by subtracting each active child's item count until the position falls
 * inside one child. View types are routed back to the child that declared them through each
 * child's ViewTypeMap. The nested Adapters holder keeps the registration order, a lookup keyed by
 * ViewTypeMap, and a cached list of active children that is cleared whenever a child is added or
 * its active flag changes.
 */
package com.gallavio.android.activities.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleRVAdapterWrapper extends RecyclerView.Adapter implements SectionItem {

    private final Adapters adapters = new Adapters();

    public MultipleRVAdapterWrapper() {
        // With stable ids, RecyclerView relies on getItemId, which returns the owning child's id,
        // so children's ids need to stay distinct across the combined list.
        setHasStableIds(true);
    }

    public void addAdapter(ViewTypeMappedAdapter adapter) {
        adapters.add(adapter);
        // Each child gets its own observer, so a full data change in any child refreshes the whole
        // wrapper.
        adapter.registerAdapterDataObserver(new DataSetObserverWrapper());
    }

    public void addAdapter(ViewTypeMappedAdapter adapter, boolean active) {
        addAdapter(adapter);
        // Adapters.add already marks the child active, so this overrides that flag; unlike
        // setActive, it does not notify a change.
        adapters.setActive(adapter, active);
    }

    public void setActive(ViewTypeMappedAdapter adapter, boolean active) {
        adapters.setActive(adapter, active);
        // Toggling a child shifts the positions of every later item, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public boolean isActive(ViewTypeMappedAdapter adapter) {
        return adapters.isActive(adapter);
    }

    private List<ViewTypeMappedAdapter> getAdapters() {
        return adapters.getAdapters();
    }

    @Override public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : getAdapters()) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Keys are ViewTypeMap objects, which define no equals or hashCode, so each registered map
        // is its own key; the first active entry in the HashMap's iteration order that declares
        // the type creates the holder, and inactive matches are passed over.
        Map<ViewTypeMap, AdapterState> typeMap = adapters.getTypeViewStateMap();
        for (Map.Entry<ViewTypeMap, AdapterState> entry : typeMap.entrySet()) {

            if (entry.getKey().containsViewType(viewType)) {

                final AdapterState value = entry.getValue();
                if (value.isActive) {
                    return value.adapter.onCreateViewHolder(parent, viewType);
                }
            }
        }

        // When no active child declares the type, the details are logged to Crashlytics and a
        // blank holder is returned, which onBindViewHolder then ignores.
        notifyIssue(viewType);
        return new EmptyViewHolder(parent.getContext());
    }

    private void notifyIssue(int viewType) {

        String message = "Looking for viewType: " + viewType;

        String activeViews = "Active View Types: ";
        String allViews = "Supported View Types: ";

        Map<ViewTypeMap, AdapterState> typeMap = adapters.getTypeViewStateMap();
        for (Map.Entry<ViewTypeMap, AdapterState> entry : typeMap.entrySet()) {
            allViews = allViews + computeKeysRepresentation(entry.getKey()) + ",";

            final AdapterState value = entry.getValue();

            if (value.isActive) {
                activeViews = activeViews + computeKeysRepresentation(entry.getKey()) + ",";
            }
        }

        message = message + " " + allViews + " " + activeViews;

        RuntimeException exceptionToCheck = new RuntimeException(message);

        Crashlytics.logException(exceptionToCheck);
    }

    private String computeKeysRepresentation(ViewTypeMap viewTypeMap) {
        // Lists the String names of the map, not the integer view types they map to.
        return viewTypeMap.mTypeMap.keySet().toString();
    }

    @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attach and detach reach every registered child, inactive ones included.
        for (AdapterState adapterWithState : adapters.getAdaptersStateList()) {
            adapterWithState.adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        for (AdapterState adapterWithState : adapters.getAdaptersStateList()) {
            adapterWithState.adapter.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override public final int getItemViewType(int position) {
        // Example: active A has 3 items, inactive B has 5, active C has 4; position 5 skips A
        // (5-3=2), ignores B, and returns C.getItemViewType(2). A position past the end yields 0.
        for (AdapterState adapterState : adapters.getAdaptersStateList()) {
            if (adapterState.isActive) {
                final int c = adapterState.adapter.getItemCount();
                if (position < c) {
                    return adapterState.adapter.getItemViewType(position);
                }
                position -= c;
            }
        }
        return 0;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof EmptyViewHolder){
            return;
        }

        for (AdapterState adapterState : adapters.getAdaptersStateList()) {

            if (!adapterState.isActive) {
                continue;
            }

            int count = adapterState.adapter.getItemCount();
            if (position >= count) {
                position -= count;
            } else {
                // Binds only if this child declares the holder's view type, so a holder created
                // for another child is left unbound rather than handed to the wrong adapter.
                if (adapterState.adapter.getViewTypeMap().containsViewType(holder.getItemViewType())){
                    adapterState.adapter.onBindViewHolder(holder, position);
                }
                break;
            }
        }
    }

    public void setSpanCount(int spanCount) {
        // Only MosaicMediaMetadataRVAdapter children receive the span count, whether active or
        // not.
        for (AdapterState adapterState : adapters.getAdaptersStateList()) {
            if (adapterState.adapter instanceof MosaicMediaMetadataRVAdapter) {
                ((MosaicMediaMetadataRVAdapter) adapterState.adapter).setSpanCount(spanCount);
            }
        }
    }

    @Override public long getItemId(int position) {
        for (RecyclerView.Adapter adapter : getAdapters()) {
            int count = adapter.getItemCount();
            // Empty children are skipped; a negative or too-large position matches nothing and
            // ends at -1.
            if (position >= 0 && count > 0) {
                if (position < count) {
                    return adapter.getItemId(position);
                } else {
                    position -= count;
                }
            }
        }
        return -1;
    }

    @Override
    public Section getItemSection(int position) {
        // Uses the same position walk as getItemId; a child that does not implement SectionItem,
        // or a position outside the list, gives null.
        for (RecyclerView.Adapter adapter : getAdapters()) {
            final int count = adapter.getItemCount();
            if (position >= 0 && count > 0) {
                if (position < count) {
                    if (adapter instanceof SectionItem){
                        return ((SectionItem) adapter).getItemSection(position);
                    }else{
                        return null;
                    }
                } else {
                    position -= count;
                }
            }
        }

        return null;
    }

    /**
     * Wraps a plain empty View so that an unknown view type still produces a valid holder instead
     * of a crash.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(Context context) {
            super(new View(context));
        }
    }

    /**
     * Only onChanged is overridden, so only full data-set changes from a child are forwarded.
     */
    private class DataSetObserverWrapper extends RecyclerView.AdapterDataObserver {
        @Override public void onChanged() {
            notifyDataSetChanged();
        }
    }

    private static class Adapters {
        /**
         * A null value marks the cache as stale; getAdapters rebuilds it on the next call.
         */
        private ArrayList<ViewTypeMappedAdapter>        active;
        private final ArrayList<AdapterState>           adaptersStateList  = new ArrayList<>();
        /**
         * Because keys compare by identity, two children returning the same ViewTypeMap instance
         * share one entry, and the later child replaces the earlier one, while both remain in
         * adaptersStateList.
         */
        private final Map<ViewTypeMap, AdapterState>    mTypeViewStateMap  = new HashMap<>();

        private void add(ViewTypeMappedAdapter adapter) {
            // New children start active.
            AdapterState state = new AdapterState(adapter, true);
            mTypeViewStateMap.put(adapter.getViewTypeMap(), state);
            adaptersStateList.add(state);
            active = null;
        }

        private void setActive(RecyclerView.Adapter adapter, boolean active) {
            for (AdapterState adapterWithState : adaptersStateList) {
                // Only the first entry equal to the given adapter is updated; an unregistered
                // adapter changes nothing and leaves the cache intact.
                if (adapterWithState.adapter.equals(adapter)) {
                    adapterWithState.isActive = active;
                    this.active = null;
                    break;
                }
            }
        }

        private boolean isActive(RecyclerView.Adapter adapter) {
            for (AdapterState adapterWithState : adaptersStateList) {
                if (adapterWithState.adapter.equals(adapter)) {
                    return adapterWithState.isActive;
                }
            }
            // An adapter that was never added reports inactive.
            return false;
        }

        private List<ViewTypeMappedAdapter> getAdapters() {
            if (active == null) {
                active = new ArrayList<>();
                for (AdapterState adapterWithState : adaptersStateList) {
                    if (adapterWithState.isActive) {
                        active.add(adapterWithState.adapter);
                    }
                }
            }
            // Returns the cached list itself, so callers must not modify it.
            return active;
        }

        private List<AdapterState> getAdaptersStateList() {
            return adaptersStateList;
        }

        public Map<ViewTypeMap, AdapterState> getTypeViewStateMap() {
            return mTypeViewStateMap;
        }
    }

    private static class AdapterState {
        private final ViewTypeMappedAdapter adapter;
        private boolean                     isActive;

        AdapterState(ViewTypeMappedAdapter adapter, boolean isActive) {
            this.adapter = adapter;
            this.isActive = isActive;
        }
    }

    /**
     * Maps names to the integer view types one child can produce; the given map is stored by
     * reference.
     */
    public static class ViewTypeMap {

        private final Map<String, Integer> mTypeMap;

        public ViewTypeMap(Map<String, Integer> map) {
            mTypeMap = map;
        }

        public boolean containsViewType(int viewType) {

            for (Map.Entry<String, Integer> entry : mTypeMap.entrySet()) {
                final Integer value = entry.getValue();

                // Each Integer is unboxed for the comparison, so the map's values must be
                // non-null.
                if (value == viewType) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * A child of the wrapper must return from getItemViewType only types present in its
     * ViewTypeMap; otherwise the wrapper's creation and binding cannot find the child that owns
     * the type.
     */
    public static abstract class ViewTypeMappedAdapter<VH extends RecyclerView.ViewHolder>
            extends SelectableAdapter<VH> {

        public int INVALID_ID = -1;

        public abstract int getViewTypeCount();

        @Override
        public abstract int getItemViewType(int position);

        public abstract ViewTypeMap getViewTypeMap();
    }
}
