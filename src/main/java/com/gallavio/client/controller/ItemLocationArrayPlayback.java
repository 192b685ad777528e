/*
 * Keeps its sequence in an ordered list that wraps around, so any known track number maps to an
 * entry. The constructor registers the object on the Bus for both single and multiple-operation
 * metadata messages, and release unregisters both. release must therefore be called to stop
 * receiving them.
 */
package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.MetadataBusMessage;
import com.gallavio.client.source.MetadataMultipleOperationsBusMessage;
import com.gallavio.util.Log;
import com.gallavio.util.bus.Bus;
import com.gallavio.util.bus.BusMessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * This is a {@link Playback} implementation that allows the user to define
 * a sequence of items with their location (feed, position in the feed).
 */
public class ItemLocationArrayPlayback extends Playback implements BusMessageHandler {
    private static final String TAG_LOG = Playback.class.getSimpleName();
    /**
     * The order of addition is the playback order; duplicates are kept.
     */
    private List<ItemLocation> script = new ArrayList<ItemLocation>();

    public ItemLocationArrayPlayback() {
        // Listen for modifications on the metadata
        Bus.getInstance().registerMessageHandler(MetadataBusMessage.class, this);
        Bus.getInstance().registerMessageHandler(MetadataMultipleOperationsBusMessage.class, this);
    }

    public ItemLocationArrayPlayback(ItemLocation ... items) {
        // Chained so that bus registration also happens for this constructor.
        this();
        Collections.addAll(script, items);
    }
    
    public void add(ItemLocation ... items) {
        Collections.addAll(script, items);
    }

    public void add(Collection<ItemLocation> items) {
        script.addAll(items);
    }

    @Override
    public ItemLocation getItemAt(Position pos) {
        if (pos.isUnknown() || size() == 0) {
            return ItemLocation.NO_ITEM_LOCATION;
        }
        // Java's % keeps the sign of the dividend, so negative tracks are shifted up. With 3
        // items, track -1 gives -1 and then 2, and track 4 gives 1.
        int track = pos.getTrack() % size();
        if (track < 0) {
            track += size();
        }
        return script.get(track);
    }

    @Override
    public int size() {
        return script.size();
    }

    @Override
    public boolean removeItem(Long localId, RefreshablePlugin plugin) {
        if(Log.isLoggable(Log.TRACE)) {
            Log.trace(TAG_LOG, "removeItem " + localId + " in " + plugin.getTag());
        }

        boolean result = false;

        // The position lookup is inherited; an unknown position means the item is not in this
        // playback.
        Position position = getPositionOfItem(localId, plugin);
        Integer track = position.getTrack();

        if(Log.isLoggable(Log.DEBUG)) {
            if (null == track) {
                Log.debug(TAG_LOG, "Item not found in this playback object");
            } else {
                Log.debug(TAG_LOG, "It's track #" + track);
            }
        }

        if(position.isUnknown()) {
            // item not found in this playback process
            result = false;
        } else {

            if (null == track) {
                if (Log.isLoggable(Log.DEBUG)) {
                    Log.debug(TAG_LOG, "Item cannot be removed form the list of item location");
                }
                return false;
            }

            if (Log.isLoggable(Log.DEBUG)) {
                Log.debug(TAG_LOG, "Removing item " + localId);
            }

            // The int cast selects List.remove(int), so the entry is removed by index rather than
            // by searching for an equal Integer. The result is true when the removed entry is
            // non-null.
            result = null != script.remove((int) track);
        }

        return result;
    }

    @Override
    public void release() {
        super.release();
        Bus.getInstance().unregisterMessageHandler(MetadataBusMessage.class, this);
        Bus.getInstance().unregisterMessageHandler(MetadataMultipleOperationsBusMessage.class, this);
    }

    @Override
    public ItemLocation[] getItemLocations() {
        // Returns a new array, so changes to it do not alter script.
        return script.toArray(new ItemLocation[script.size()]);
    }

    // Bus messages are not handled on a separate thread
    @Override
    public boolean runOnSeparateThread() {
        return false;
    }
}
