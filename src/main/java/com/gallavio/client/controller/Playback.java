package com.gallavio.client.controller;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.MetadataBusMessage;
import com.gallavio.client.source.MetadataMultipleOperationsBusMessage;
import com.gallavio.util.Log;
import com.gallavio.util.bus.BusMessage;

/**
 * A sequence of items a player goes through, with the current position in it (track and, within the
 * track, milliseconds). Items deleted from a metadata table are taken out of the sequence when the
 * subclass listens to the metadata bus messages.
 */
public abstract class Playback {

    private static final String TAG_LOG = Playback.class.getSimpleName();

    /**
     * A position in this playback. The unknown position has neither track nor milliseconds.
     */
    public class Position {
        private final Integer track;
        private final Long milliseconds;

        public Position(Integer track) {
            this(track, 0L);
        }

        public Position(Integer track, Long milliseconds) {
            this.track = track;
            this.milliseconds = milliseconds;
        }

        public Integer getTrack() {
            return track;
        }

        public Long getMilliseconds() {
            return milliseconds;
        }

        public boolean isUnknown() {
            return track == null && milliseconds == null;
        }

        @Override
        public String toString() {
            return "Position{track=" + track + ", ms=" + milliseconds + "}";
        }
    }

    private Position position = new Position(null, null);

    public abstract ItemLocation getItemAt(Position pos);

    public abstract int size();

    public abstract boolean removeItem(Long localId, RefreshablePlugin plugin);

    public abstract ItemLocation[] getItemLocations();

    public Position getPosition() {
        return position;
    }

    /**
     * @throws IllegalArgumentException for a track outside the playback
     */
    public void moveTo(Position newPosition) {
        Integer track = newPosition.getTrack();
        if (track == null || track < 0 || track >= size()) {
            throw new IllegalArgumentException("Invalid position " + newPosition + " in a playback of " + size());
        }
        position = newPosition;
    }

    /**
     * The position of the first item with this local id in this plugin, or the unknown position.
     */
    public Position getPositionOfItem(Long localId, RefreshablePlugin plugin) {
        ItemLocation[] locations = getItemLocations();
        for (int i = 0; i < locations.length; i++) {
            ItemLocation location = locations[i];
            if (location.getRefreshablePlugin() == plugin && localId != null && localId.equals(location.getItemId())) {
                return new Position(i);
            }
        }
        return new Position(null, null);
    }

    public void release() {
    }

    /**
     * Takes deleted items out of the playback (update type 2 is a deletion, whose key is the item's
     * local id).
     */
    public void receiveMessage(BusMessage message) {
        if (message instanceof MetadataMultipleOperationsBusMessage) {
            for (MetadataBusMessage single : ((MetadataMultipleOperationsBusMessage) message).getMessages()) {
                receiveMessage(single);
            }
        } else if (message instanceof MetadataBusMessage) {
            MetadataBusMessage metadataMessage = (MetadataBusMessage) message;
            if (metadataMessage.getUpdateType() == 2 && metadataMessage.getDeleteKey() instanceof Long) {
                Long localId = (Long) metadataMessage.getDeleteKey();
                if (removeItem(localId, metadataMessage.getRefreshablePlugin())) {
                    Log.debug(TAG_LOG, () -> "Deleted item " + localId + " removed from the playback");
                }
            }
        }
    }
}
