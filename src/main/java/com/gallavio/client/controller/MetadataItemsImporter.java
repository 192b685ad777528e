package com.gallavio.client.controller;

import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.monitor.AnalyticsExtras;
import com.gallavio.analytics.monitor.Monitor;
import com.gallavio.analytics.util.AnalyticsUtils;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.storage.Table;
import com.gallavio.storage.Tuple;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Imports items the user picked for upload: each moves from the plugin's excluded metadata table
 * into its metadata table, where the upload engine finds it.
 */
public class MetadataItemsImporter {

    private final RefreshablePlugin refreshablePlugin;
    private final Controller controller;
    private final Monitor monitor;

    public MetadataItemsImporter(RefreshablePlugin refreshablePlugin, Controller controller, Monitor monitor) {
        this.refreshablePlugin = refreshablePlugin;
        this.controller = controller;
        this.monitor = monitor;
    }

    /**
     * Imports the items a page at a time; each page's ids in the metadata table are emitted once moved. The ids
     * are copied first, so later selection changes don't alter the import.
     */
    public Observable<List<Long>> importPaginated(Collection<Long> itemIds, int pageSize) {
        final List<Long> ids = new ArrayList<>(itemIds);
        return Observable.fromIterable(ids)
                .buffer(pageSize)
                .map(this::importItems)
                .doOnComplete(() -> reportImport(ids.size()));
    }

    private List<Long> importItems(List<Long> page) {
        Table from = refreshablePlugin.getExcludedMetadataTable();
        Table to = refreshablePlugin.getMetadataTable();
        List<Long> imported = new ArrayList<>();
        for (Long id : page) {
            Tuple tuple = MediaMetadataUtils.retrieveItemTuple(id, from);
            if (tuple != null) {
                // A new row of the source's table: the excluded table's ids are its own.
                Tuple row = to.createNewRow();
                for (int i = 0; i < tuple.getArity(); i++) {
                    if (i != tuple.getKeyIndex() && !tuple.isUndefined(i) && row.containsColumn(tuple.getColName(i))) {
                        row.setField(row.getColIndexOrThrow(tuple.getColName(i)), tuple.getField(i));
                    }
                }
                // The row leaves the excluded table only once it is in the metadata table.
                if (MediaMetadataUtils.addItem(row, to)) {
                    MediaMetadataUtils.removeItem(id, from);
                    imported.add((Long) row.getKey());
                }
            }
        }
        return imported;
    }

    private void reportImport(int count) {
        if (count > 0 && monitor != null) {
            AnalyticsExtras extras = new AnalyticsExtras();
            extras.put(ExtraKey.ITEM, AnalyticsUtils.Companion.getSourceNameExtraValue(refreshablePlugin.getTag()));
            monitor.sendEvent(Event.IMPORT, extras);
        }
    }
}
