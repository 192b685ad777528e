package com.gallavio.montage.provider;

import com.gallavio.client.controller.Controller;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.Label;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Tuple;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's rows of a montage's items: a label's items in the gallery, or chosen items of a
 * source.
 */
public class DefaultLocalItemsProvider {

    private final RefreshablePlugin galleryPlugin;

    public DefaultLocalItemsProvider(RefreshablePlugin galleryPlugin) {
        this.galleryPlugin = galleryPlugin;
    }

    public List<Tuple> getItems(Label label) {
        return Controller.getInstance().getLabels().getLabelItems(label.getId(), galleryPlugin.getMetadataTable());
    }

    /**
     * The rows of the ids the source holds, in the order of the ids.
     */
    public List<Tuple> getItems(List<Long> itemsIds, RefreshablePlugin refreshablePlugin) {
        List<Tuple> items = new ArrayList<>();
        for (Long id : itemsIds) {
            Tuple item = MediaMetadataUtils.retrieveItemTuple(id, refreshablePlugin.getMetadataTable());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }
}
