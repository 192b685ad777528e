package com.gallavio.client.source;

import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.source.local.LocalTwinDetectionPolicy;
import com.gallavio.client.source.local.LocalUpdateDetectionPolicy;
import com.gallavio.client.source.metadata.MediaMetadata;
import com.gallavio.client.source.scanner.MediaSourcePluginScanner;
import com.gallavio.storage.QueryFilter;
import com.gallavio.storage.QueryResult;
import com.gallavio.storage.Table;

import org.joda.time.DateTime;

import java.io.IOException;
import java.util.Vector;

/**
 * A refreshable plugin whose items are media of the device and the cloud (gallery, music,
 * files).
 */
public abstract class SourcePlugin extends RefreshablePlugin {

    protected SourcePlugin(int id, String tag) {
        super(id, tag);
    }

    @Override
    public boolean isMedia() {
        return true;
    }

    /**
     * The online origins ("facebook", "dropbox"...) whose items this source shows.
     */
    public Vector<String> getSupportedOrigins() {
        return new Vector<String>();
    }

    public boolean shallCheckForUnprotectedItems() {
        return false;
    }

    /**
     * Whether empty (zero length) files are taken as items.
     */
    public boolean supportsEmptyItems() {
        return true;
    }

    /**
     * The scanner of this source's device items; null for a source without device items.
     */
    public MediaSourcePluginScanner getMediaScanner() {
        return null;
    }

    /**
     * The tables of this source's items, and how a device file is matched to and compared with
     * its row; null for a source without device items.
     */
    public MediaMetadata getMediaMetadata() {
        return null;
    }

    public LocalTwinDetectionPolicy getSourceLocalTwinDetectionPolicy() {
        return null;
    }

    public LocalUpdateDetectionPolicy getSourceLocalUpdateDetectionPolicy() {
        return null;
    }

    /**
     * The items whose creation date falls on the day of the given date, from its first to its
     * last millisecond. The caller closes the result.
     */
    public QueryResult getItemsWithCreationOnTheSorundingDay(DateTime dateTime) throws IOException {
        Table table = getMetadataTable();
        table.open();
        int creationDate = table.getColIndexOrThrow("creation_date");
        DateTime startOfDay = dateTime.withTimeAtStartOfDay();
        QueryFilter filter = table.createQueryFilter();
        filter.addValueFilter(creationDate, true, 3, startOfDay.getMillis());
        filter.addValueFilter(creationDate, true, 4, startOfDay.plusDays(1).getMillis());
        return table.query(filter);
    }
}
