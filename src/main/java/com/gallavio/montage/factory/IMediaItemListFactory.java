package com.gallavio.montage.factory;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.real.realtimes.MediaItem;

import java.util.List;

/**
 * The montage items of a label, or of items chosen in a source; items that can't be made are left
 * out.
 */
public interface IMediaItemListFactory {

    List<MediaItem> create(Label label);

    List<MediaItem> create(List<Long> itemsIds, RefreshablePlugin refreshablePlugin);
}
