package com.gallavio.montage.factory;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.real.realtimes.MediaItem;

import java.util.List;

/**
 * Builds the items of a montage. Reads tables and the server: not on the main thread.
 */
public interface IMediaItemListFactory {

    /**
     * The montage items of the label's items; items that give none are left out.
     */
    List<MediaItem> create(Label label);

    /**
     * The montage items of the given items of the source; items that give none are left out.
     */
    List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin);
}
